/*
 * Marks a range from start to end for bold or for a color style, which NotifyRichTextView turns
 * into Android spans.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 
 *  文字格式（颜色、加粗）
 * 
 */

public class FormatSpan extends RichSpan
{
	public static enum FormatType
	{
		COLOR, BOLD
	}
	
	private FormatType type;
	
	/**
	 * Null after the four-argument constructor; for COLOR it goes to Color.parseColor, and BOLD
	 * never reads it.
	 */
	private String value;
	
	public FormatSpan(int start, int end, String content, FormatType type)
	{
		super(start, end, content);
		this.type = type;
		this.value = null;
	}

	public FormatSpan(int start, int end, String content, FormatType type, String value)
	{
		super(start, end, content);
		this.type = type;
		this.value = value;
	}
	
	public FormatType getType()
	{
		return type;
	}
	
	public String getValue()
	{
		return value;
	}
}
