package com.garsadex.pocket.utils;

import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;

import net.sourceforge.a.e;

public class PinyinConverter {

    private net.sourceforge.a.a.b_2 format = null;
    private String[] pinyinResult;

    public PinyinConverter() {
        format = new net.sourceforge.a.a.b_2();
        format.a(net.sourceforge.a.a.c_2.b);
        pinyinResult = null;
    }

    public String charToPinyin(char c) {
        try {
            pinyinResult = e.a(c, format);
        } catch (net.sourceforge.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return pinyinResult == null ? null : pinyinResult[0];
    }

    public String toPinyin(String s) {
        String v;

        if (TextUtils.isEmpty(s)) {
            v = "";
        } else {
            StringBuilder builder = new StringBuilder();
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

    public static String matchPinyin(String oldName, String pinyin) {
        String result = "";
        pinyin = pinyin.toLowerCase();
        char sourceChar = oldName.charAt(0);
        StringBuffer buffer = new StringBuffer();

        net.sourceforge.a.a.b_2 format = new net.sourceforge.a.a.b_2();
        format.a(net.sourceforge.a.a.a_2.b);
        format.a(net.sourceforge.a.a.c_2.b);

        try {
            if (sourceChar > 128) {
                String[] pys = e.a(sourceChar, format);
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

            AppLogger.info("PinyinUtils", "BadHanyuPinyinOutputFormatCombination");
            buffer.append(oldName);
            result = buffer.toString();
        }
        return result;
    }

}
