/*
 * Splits a payment result string on semicolons and pulls each known key's text out of its braces
 * into the three fields; empty input leaves all three null.
 */
package com.garsadex.pocket.store.entity;

import android.text.TextUtils;

/**
 * 支付宝客户端返回的支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {

    /** 结果码：9000 成功，8000 处理中，6001 取消，6002 网络错误，其他为失败 */
    public String resultStatus;

    /** 结果内容 */
    public String resultInfo;

    /** 说明 */
    public String memo;

    public AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, because "resultStatus" also starts with
            // "result" and would otherwise fill resultInfo.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                resultInfo = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // The value runs to the last closing brace of the part; for memo={ok} start is 0, the
        // prefix is 6 long and end is 8, giving ok, while a missing brace gives null.
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + resultInfo + "}";
    }
}
