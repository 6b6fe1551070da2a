/*
 * Pairs a text range with a hash string that is fixed at construction and read back through
 * getHash.
 */
package com.garsadex.pocket.notify.richtext;

/**
 * 
 * 可带下载Hash的Span
 * 
 */
public class HashedSpan extends RichSpan
{
	
	private String hash;

	public HashedSpan(int start, int end, String content, String hash)
	{
		super(start, end, content);
		this.hash = hash;
	}
	
	public String getHash()
	{
		return hash;
	}
}
