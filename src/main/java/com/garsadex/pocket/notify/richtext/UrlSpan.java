/*
 * Pairs a text range with its link target; NotifyRichTextView turns each one into a clickable link
 * in the link color.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 
 * Url标签
 * 
 */
public class UrlSpan extends RichSpan
{
	private String url;
	
	public UrlSpan(int start, int end, String content, String url)
	{
		super(start, end, content);
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
}
