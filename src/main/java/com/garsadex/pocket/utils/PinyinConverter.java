/*
 * Converts Chinese characters to toneless Hanyu pinyin with pinyin4j. An instance keeps one output
 * format, plus the readings of the last character in a field that charToPinyin overwrites on each
 * call; toPinyin builds on this one character at a time. matchPinyin is static and uses its own
 * lowercase format.
 */
package com.garsadex.pocket.utils;

import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinConverter {

    private net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = null;
    /**
     * Holds the readings of the most recent char passed to charToPinyin, or null when that char
     * has none.
     */
    private String[] pinyinResult;

    public PinyinConverter() {
        format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        pinyinResult = null;
    }

    public String charToPinyin(char c) {
        try {
            pinyinResult = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // A polyphonic character gives only its first reading; a character without pinyin, such as
        // a Latin letter, gives null.
        return pinyinResult == null ? null : pinyinResult[0];
    }

    public String toPinyin(String s) {
        String v;

        if (TextUtils.isEmpty(s)) {
            v = "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Characters without pinyin are copied unchanged, and readings are joined with no
            // separator, so "张a" becomes "zhanga".
            for (int i = 0; i < s.length(); i++) {
                String cPinyin = charToPinyin(s.charAt(i));
                if (cPinyin == null) {
                    builder.append(s.charAt(i));
                } else {
                    builder.append(cPinyin);
                }
            }
            v = builder.toString();
        }
        return v;
    }

    /**
     * Returns the reading of oldName's first character that appears in pinyin, falling back to
     * that character's first reading; a character read dan or shan, with pinyin "Shan", gives
     * "shan". oldName must be non-empty and pinyin non-null, since both are used before the try.
     */
    public static String matchPinyin(String oldName, String pinyin) {
        String result = "";
        pinyin = pinyin.toLowerCase();
        char sourceChar = oldName.charAt(0);
        StringBuffer buffer = new StringBuffer();

        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

        try {
            // A first character at or below 128 returns the whole oldName, not just that
            // character.
            if (sourceChar > 128) {
                String[] pys = PinyinHelper.toHanyuPinyinStringArray(sourceChar, format);
                boolean isMatch = false;
                for (String py : pys) {
                    if (py != null && pinyin.contains(py)) {
                        result = py;
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    result = pys[0];
                }
            } else {
                buffer.append(oldName);
                result = buffer.toString();
            }
        } catch (Exception e) {

            // A character above 128 with no reading leaves pys null; the exception this causes in
            // the loop lands here, and oldName is returned whole.
            AppLogger.info("PinyinUtils", "BadHanyuPinyinOutputFormatCombination");
            buffer.append(oldName);
            result = buffer.toString();
        }
        return result;
    }

}
