/*
 * Keeps one shared table from single code points to emoji names and rewrites text with it: each
 * mapped code point becomes an [e]name[/e] tag, and every other code point is copied unchanged.
 * toCodePoints is also used by the loader and the parsers in this package. The constructor calls
 * resetCodePointMap, which installs a new empty map.
 */
package com.garsadex.pocket.common.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiCodeTable {
	private static EmojiCodeTable instance;
	/**
	 * Keys are one-element lists, each holding a single code point, the same shape
	 * encodeCodePoints builds for its lookups.
	 */
	private HashMap<List<Integer>, String> codePointMap = new HashMap<List<Integer>, String>();// codePoint-->Mark
	private HashMap<String, ArrayList<String>> nameIndex = new HashMap<String, ArrayList<String>>();

	private EmojiCodeTable(Context context) {
		resetCodePointMap(context);
	}

	// EMOJI码表使用单例模式
	public static EmojiCodeTable getInstance(Context context) {
		// The first caller's Context builds the table, and later calls return that same instance
		// whatever Context they pass.
		if (instance == null) {
			instance = new EmojiCodeTable(context);
		}
		return instance;
	}

	/** 把一个字符串变成codePoint形式。对BMP字符直接返回其值 */
	public static int[] toCodePoints(String str) {
		char[] chars = str.toCharArray();
		int len = chars.length;
		// The array is sized by code point count, not char count: "a" followed by U+1F600 is three
		// chars, and the loop steps i by 1 and then by 2 to give [97, 128512].
		int[] codeArray = new int[Character.codePointCount(chars, 0, len)];
		int j = 0, c;
		for (int i = 0; i < len; i += Character.charCount(c)) {
			codeArray[j++] = c = Character.codePointAt(chars, i);
		}
		return codeArray;
	}

	public void resetCodePointMap(Context context) {
		codePointMap = new HashMap<List<Integer>, String>();
	}

	/** emoji转换表情 */
	public String encodeCodePoints(String text) {
		if (text == null || text.length() <= 0) {
			return "";
		}
		StringBuilder md5Content = new StringBuilder();

		int[] codePoints = toCodePoints(text);

		for (int i = 0; i < codePoints.length; i++) {
			List<Integer> curList = new ArrayList<Integer>();
			curList.add(codePoints[i]);
			// 包含了，直接用emoji名字代替
			if (codePointMap.containsKey(curList)) {
				String emojiName = codePointMap.get(curList);
				// A key that is present with a null name appends nothing, so that code point is
				// dropped from the output.
				if (emojiName != null) {
					md5Content.append("[e]" + emojiName + "[/e]");
				}
			} else {
				md5Content.append(Character.toChars(codePoints[i]));
			}
		}
		return md5Content.toString();
	}
}
