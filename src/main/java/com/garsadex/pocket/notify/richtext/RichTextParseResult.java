/*
 * Carries what parseMarkup returns: the display text, plus stacks of format and link spans that
 * NotifyRichTextView pops one at a time. The fields start as an empty string and empty stacks, so
 * the getters return non-null unless a setter was given null.
 */
package com.garsadex.pocket.notify.richtext;

import java.util.Stack;

/**
 * 
 *  解析结果
 * 
 */
public class RichTextParseResult
{
	/** 内容 */
	private String			text	= "";

	/** 格式标签栈 */
	private Stack<FormatSpan>	formats	= new Stack<FormatSpan>();

	/** 链接标签栈 */
	private Stack<UrlSpan>		links	= new Stack<UrlSpan>();


	public Stack<FormatSpan> getFormats()
	{
		return formats;
	}


	public void setFormats(Stack<FormatSpan> formats)
	{
		this.formats = formats;
	}


	public Stack<UrlSpan> getLinks()
	{
		return links;
	}


	public void setLinks(Stack<UrlSpan> links)
	{
		this.links = links;
	}


	public String getText()
	{
		return text;
	}


	public void setText(String text)
	{
		this.text = text;
	}
}
