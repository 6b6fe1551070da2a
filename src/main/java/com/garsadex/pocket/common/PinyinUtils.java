/*
 * Converts text to lower-case pinyin without tones, for name search. toPinyinTokens maps each
 * character to its candidate readings, writing ü as v and keeping non-Chinese characters as
 * themselves. toPinyinString then expands every combination of readings into one string, and
 * combinePinyin builds that cross product one character at a time.
 */
package com.garsadex.pocket.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.garsadex.pocket.log.AppLogger;

import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtils {
	
	// 是否有中文
	private static boolean containsChinese(String str) {
		// Matches the CJK unified ideograph range.
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).find();
	}
	
	// 获取拼音，输出为数组
	private static String[] toPinyin(char hanzi) throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
		String[] spell = null;
		try {
			net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat pinyinFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
			pinyinFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
			pinyinFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
			pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
			// Returns null for characters pinyin4j has no reading for. Readings that differ only
			// by tone become duplicate strings once tones are stripped.
			spell = PinyinHelper.toHanyuPinyinStringArray(hanzi, pinyinFormat);
		} catch (Exception ex) {
			// Any failure is logged and yields null, so the declared exception never escapes from
			// here.
			AppLogger.logException("exception",ex);
		}
		return spell;
		
	}

	/**
	 * 获取拼音 token
	 * @param src
	 * @return
	 * @throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination
	 */
	public static List<List<PinyinToken>> toPinyinTokens(String src) throws net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination {
		// The outer list has one entry per char of src; a Chinese character with no reading gets
		// an empty inner list.
		List<List<PinyinToken>> fullPinyins = new ArrayList<List<PinyinToken>>();
		// Works on UTF-16 chars, so a supplementary character is handled as two separate
		// non-Chinese chars.
		char[] charArrays = src.toCharArray();
		for (int i=0; i<charArrays.length; i++) {
			List<PinyinToken> pinyinTokens = new ArrayList<PinyinToken>();

			String hanzi = Character.toString(charArrays[i]);
			if(containsChinese(hanzi)) {
				try {
					String[] pinyins = toPinyin(charArrays[i]);
					if (pinyins != null) {
						for (String pinyin : pinyins) {
							if (pinyin != null) {
								PinyinToken item = new PinyinToken();
								item.text = pinyin;
								// firstLetter stores the first letter's char code as an int.
								item.firstLetter = pinyin.toCharArray()[0];
								pinyinTokens.add(item);
							}
						}
					}
				} catch (OutOfMemoryError e) {
					AppLogger.logException("PinyinOperationHelper", e);
				}
			} else { // 非中文
				PinyinToken item = new PinyinToken();
				item.text = Character.toString(charArrays[i]).toLowerCase();
				item.firstLetter = Character.toString(charArrays[i]).toLowerCase().toCharArray()[0];
				pinyinTokens.add(item);
			}
			fullPinyins.add(pinyinTokens);
		}
		return fullPinyins;

	}

	/**
	 * 获取全拼，用逗号分隔
	 * @param pinyinTokens
	 * @return
	 */
	public static String toPinyinString(List<List<PinyinToken>> pinyinTokens) {
		List<String> result = new ArrayList<String>();
		// Seeded with one empty prefix, so the first character's readings start the combinations.
		result.add("");
		for (int counter = 0; counter <pinyinTokens.size(); counter++) {
			result = combinePinyin(pinyinTokens.get(counter), result);
		}
		StringBuilder buff = new StringBuilder("");
		for (String s : result) {
			buff.append(s);
			buff.append("-");
		}
		// Example: readings [zhang, chang] followed by [san] give zhang,san,-chang,san,-. The
		// result count is the product of the reading counts.
		return buff.toString();
	}

	/**
	 * 组合输出
	 * @param word
	 * @param ssb
	 * @return
	 */
	private static List<String> combinePinyin(List<PinyinToken> word, List<String> ssb) {
		List<String> result = new ArrayList<String>();
		for (int pyIndex = 0; pyIndex < word.size(); pyIndex++) {
			if (word.get(pyIndex) == null) {
				continue;
			}
			// If an earlier character had no readings, the list arrives empty and combinations
			// restart here, dropping the earlier characters.
			if (ssb.size() == 0) {
				result.add(word.get(pyIndex).text + ",");
			}
			for (String s : ssb) {
				result.add(s + word.get(pyIndex).text + ",");
			}
		}
		return result;
	}

	public static class PinyinToken {
		public String text; // 拼音
		public int firstLetter;  // 首字母
	}

}
