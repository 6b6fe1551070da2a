/*
 * Defines single-bit long masks for bits 0 to 6, and a mask holding every non-sign bit except the
 * FLAG_4 bit.
 */
package com.garsadex.pocket.workreport.service.model;

public class ReportFlags {
	public static long FLAG_1 = 1;
	public static long FLAG_2 = 1 << 1;
	public static long FLAG_4 = 1 << 2;
	public static long FLAG_8 = 1 << 3;
	public static long FLAG_16 = 1 << 4;
	public static long FLAG_32 = 1 << 5;
	public static long FLAG_64 = 1 << 6;
	// 除 FLAG_4 以外的所有标识位
	public static long ALL_BUT_FLAG_4 = Long.MAX_VALUE ^ FLAG_4;
}
