/*
 * Static helpers that round doubles half-up through BigDecimal.valueOf and print them as plain
 * decimals, as metre or kilometre distances, or as grouped money amounts; the string formatters
 * print NaN and infinities as zero.
 */
package com.garsadex.pocket.salesopp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额、距离等数值的显示格式，统一四舍五入
 */
public class MoneyFormatter {

    /** 保留 scale 位小数，不分组，如 1234.5 -> "1234.50" */
    public static String format(double value, int scale) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so those are
        // turned into zero text first.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return zero(scale);
        }
        // valueOf works from the shortest decimal text of the double, so 2.345 at scale 2 gives
        // "2.35"; a negative scale is treated as 0.
        return round(value, scale) == 0 ? zero(scale) : BigDecimal.valueOf(value)
                .setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** 两位小数 */
    public static String format(double value) {
        return format(value, 2);
    }

    /** 距离（米）：prefix 加 "x.x公里" 或 "x米" */
    public static String format(double meters, String prefix) {
        String p = prefix == null ? "" : prefix;
        // 1250 metres becomes "1.3公里" after half-up rounding to one decimal, while 999.6 stays
        // below the cutoff and prints as "1000米".
        if (Math.abs(meters) >= 1000) {
            return p + format(meters / 1000.0, 1) + "公里";
        }
        return p + format(meters, 0) + "米";
    }

    /** 金额：千分位分组，保留 scale 位小数，如 1234567.8 -> "1,234,567.80" */
    public static String formatMoney(double value, int scale) {
        // A scale of 2 builds "#,##0.00"; a scale of 0 or less leaves no decimal point.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(BigDecimal.valueOf(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP));
    }

    /** 金额，两位小数 */
    public static String formatMoney(double value) {
        return formatMoney(value, 2);
    }

    /** 四舍五入到 scale 位小数 */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    private static String zero(int scale) {
        return BigDecimal.ZERO.setScale(Math.max(scale, 0)).toPlainString();
    }
}
