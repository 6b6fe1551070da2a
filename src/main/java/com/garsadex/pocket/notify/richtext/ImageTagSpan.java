/*
 * Holds one parsed image tag: its text range plus the file key, size and dimensions used for the
 * placeholder and the download.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 
 *  图片标签
 * 
 */
public class ImageTagSpan extends RichSpan
{
	public String fileKey;
	public float width;
	public float height;
	/**
	 * The constructor does not set this, so it stays 0 unless it is assigned afterwards.
	 */
	public long size;
	
	public ImageTagSpan(int start, int end, String content, String fileKey, float width, float height)
	{
		super(start, end, content);
		this.fileKey = fileKey;
		this.width = width;
		this.height = height;
	}
}
