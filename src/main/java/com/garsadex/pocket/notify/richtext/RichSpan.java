/*
 * Base for parsed tags: a start and end offset into the text plus the tag's text, all public, with
 * getters for the range and a setter only for end.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 用于表示Xtml节点的类
 * 
 */
public class RichSpan
{
	/** 起始结束位置 */
	public int		start;
	public int		end;
	public String	text;

	public RichSpan(int start, int end, String text)
	{
		this.start = start;
		this.end = end;
		this.text = text;
	}
	
	public int getStart()
	{
		return start;
	}
	
	public int getEnd()
	{
		return end;
	}
	
	public void setEnd(int end)
	{
		this.end = end;
	}
}
