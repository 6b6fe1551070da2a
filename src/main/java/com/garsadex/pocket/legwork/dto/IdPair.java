/*
 * Holds two long values, first and second, which are 0 until assigned and never checked.
 */
package com.garsadex.pocket.legwork.dto;

/**
 * id对
 */
public class IdPair {
	public long first;
	public long second;
}
