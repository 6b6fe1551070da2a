/*
 * Fills placeholders of the form %n& in a key template, where n is one digit from 1 to 9, with the
 * string form of the matching one-based argument.
 */
package com.garsadex.moacache.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamFormatter {
    public static String formatParams(String key, Object[] args) {
        // Null or empty args leave the key unchanged, placeholders included.
        if (args == null || args.length <= 0) {
            return key;
        }

        int argsNumber = args.length;    // 动态参数个数
        String pattern = "%[1-9]&";     // 匹配正则表达式
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(key);

        Map<String, String> paramsMap = new HashMap<>(); // 存储匹配最终结果
        while (m.find()) {
            String matchValue = m.group();  // 获取匹配的结果
            // A repeated placeholder is resolved only once, because replaceAll later swaps every
            // occurrence.
            if (paramsMap.containsKey(matchValue)) {
                continue;
            }

            // 比如：匹配到%2&，index为2处理成为index为1的位置
            int index = Integer.valueOf(matchValue.replaceAll("%", "").replaceAll("&", "")) - 1;
            // 判断动态参数是否有这些参数
            if (index < argsNumber) {
                // For example, key "u_%2&" with args {a, b} gives "u_b". A placeholder past the
                // last argument, or a null argument, becomes "null".
                paramsMap.put(matchValue, args[index] == null ? "null" : args[index].toString());
            } else {
                paramsMap.put(matchValue, "null");
            }
        }

        for (String str : paramsMap.keySet()) {
            // quoteReplacement keeps any $ or \ in the argument text literal in the result.
            key = key.replaceAll(str, Matcher.quoteReplacement(paramsMap.get(str)));
        }

        return key;
    }
}
