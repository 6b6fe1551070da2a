/*
 * Provides arithmetic and formatting helpers for doubles that go through BigDecimal.valueOf, so
 * operands are taken from their shortest decimal text and 0.1 plus 0.2 yields 0.3. The
 * double-division helpers share one pattern: a zero divisor or a NaN or infinite operand becomes a
 * WrappedException, while any other exception is logged and the result falls back to 1. The
 * formatters build a new DecimalFormat on each call and turn any failure into "0".
 */
package com.garsadex.pocket.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.exception.WrappedException;

public class NumberUtils {

    /**
     * Returns the first argument divided by the second, cut toward zero to two places: 10 and 3
     * give 3.33, and -10 and 3 give -3.33.
     */
    public static double divide2(double divisor, double dividend) throws WrappedException {
        double v = 1;
        try {
            BigDecimal l1 = BigDecimal.valueOf(divisor);
            BigDecimal l2 = BigDecimal.valueOf(dividend);
            // A zero second argument makes BigDecimal.divide throw ArithmeticException, and
            // BigDecimal.valueOf throws NumberFormatException for NaN or infinity; both are
            // rethrown wrapped.
            v = l1.divide(l2, 2, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (ArithmeticException | NumberFormatException e) {
            AppLogger.info("NumberUtils", "method bigDecimalDiv()`s args error : dividend=" + divisor
                    + ",divisor=" + dividend);
            AppLogger.error("NumberUtils", e);
            throw new WrappedException(e);
        } catch (Exception e) {
            AppLogger.error("NumberUtils", e);
            v = 1;
        }
        return v;
    }

    /**
     * 保留两位小数的除法
     *
     * @param roundingMode BigDecimal 的舍入模式
     */
    public static double divideWithScale(double divisor, double dividend, int roundingMode) throws WrappedException {
        double v = 1;
        try {
            BigDecimal l1 = BigDecimal.valueOf(divisor);
            BigDecimal l2 = BigDecimal.valueOf(dividend);
            // With ROUND_HALF_UP, 2 and 3 give 0.67. A mode outside the BigDecimal.ROUND_
            // constants throws IllegalArgumentException, which lands in the generic catch and
            // returns 1.
            v = l1.divide(l2, 2, roundingMode).doubleValue();
        } catch (ArithmeticException | NumberFormatException e) {
            AppLogger.info("NumberUtils", "method bigDecimalDiv()`s args error : dividend=" + divisor
                    + ",divisor=" + dividend);
            AppLogger.error("NumberUtils", e);
            throw new WrappedException(e);
        } catch (Exception e) {
            AppLogger.error("NumberUtils", e);
            v = 1;
        }
        return v;
    }

    public static double divideWithScaleAndMode(double divisor, double dividend, int scale, int roundingMode) throws WrappedException {
        double v = 1;
        try {
            BigDecimal l1 = BigDecimal.valueOf(divisor);
            BigDecimal l2 = BigDecimal.valueOf(dividend);
            // scale may be negative, which rounds to tens and beyond: 1234 over 1 with scale -2
            // and ROUND_HALF_UP gives 1200.0.
            v = l1.divide(l2, scale, roundingMode).doubleValue();
        } catch (ArithmeticException | NumberFormatException e) {
            AppLogger.info("NumberUtils", "method bigDecimalDiv()`s args error : dividend=" + divisor
                    + ",divisor=" + dividend);
            AppLogger.error("NumberUtils", e);
            throw new WrappedException(e);
        } catch (Exception e) {
            AppLogger.error("NumberUtils", e);
            v = 1;
        }
        return v;
    }

    public static double add2(double num1, double num2) throws WrappedException {
        double v = 1;
        try {
            BigDecimal l1 = BigDecimal.valueOf(num1);
            BigDecimal l2 = BigDecimal.valueOf(num2);
            // The sum is exact and is rounded only once, when it is converted back to a double.
            v = l1.add(l2).doubleValue();
        } catch (ArithmeticException | NumberFormatException e) {
            AppLogger.info("NumberUtils", "method bigDecimalDiv()`s args error : num1=" + num1 + ",num2="
                    + num2);
            AppLogger.error("NumberUtils", e);
            throw new WrappedException(e);
        } catch (Exception e) {
            AppLogger.error("NumberUtils", e);
            v = 1;
        }
        return v;
    }

    public static String formatThousands(double d) {
        String v;
        try {
            BigDecimal s = BigDecimal.valueOf(d);
            // Groups thousands and keeps up to two decimals, rounding half-even as DecimalFormat
            // does by default: 1234567.891 gives "1,234,567.89" and 5 gives "5". Separators follow
            // the default locale.
            DecimalFormat format = new DecimalFormat("#,##0.##");
            v = format.format(s);
        } catch (Exception e) {
            e.printStackTrace();
            v = "0";
        }
        return v;
    }
    
    public static String formatDecimal(double d) {
        String v;
        try {
            DecimalFormat decimalFormat = new DecimalFormat();
            // No grouping and up to two decimals, so 3.0 gives "3" and 0.5 gives "0.5".
            decimalFormat.applyPattern("##0.##");
            BigDecimal s = BigDecimal.valueOf(d);
            v = decimalFormat.format(s);
        } catch (Exception e) {
            e.printStackTrace();
            v = "0";
        }
        return v;
    }

    public static String formatTwoDecimals(double d) {
        String v;
        try {
            DecimalFormat decimalFormat = new DecimalFormat();
            // Half-even rounding on the exact decimal value: 12.345 gives "12.34" and 4.0 gives
            // "4".
            decimalFormat.applyPattern("0.##");
            BigDecimal s = BigDecimal.valueOf(d);
            v = decimalFormat.format(s);
        } catch (Exception e) {
            e.printStackTrace();
            v = "0";
        }
        return v;
    }
    
    public static String formatOneDecimal(double d) {
        String v;
        try {
            DecimalFormat decimalFormat = new DecimalFormat();
            // Always one decimal place: 2 gives "2.0" and 2.26 gives "2.3".
            decimalFormat.applyPattern("0.0");
            BigDecimal s = BigDecimal.valueOf(d);
            v = decimalFormat.format(s);
        } catch (Exception e) {
            e.printStackTrace();
            v = "0";
        }
        return v;
    }

    public static long multiplyToLong(String l1, String l2) {
        // Both strings are parsed exactly, and text that is not a number throws
        // NumberFormatException to the caller. longValue drops the fraction, so "2.5" and "3" give
        // 7.
        BigDecimal b1 = new BigDecimal(l1);
        BigDecimal b2 = new BigDecimal(l2);
        return b1.multiply(b2).longValue();
    }

    public static String formatPrice(double price) {
        return MoneyFormatter.format(price, 2);
    }

    public static BigDecimal divideDecimal(BigDecimal b1, BigDecimal b2) {
        // Rounds half-up to two places. A zero divisor throws ArithmeticException straight to the
        // caller, since nothing here catches it.
        return divideDecimalWithScale(b1, b2, 2);
    }

    public static BigDecimal divideDecimalWithScale(BigDecimal b1, BigDecimal b2, int scale) {
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
    }

    /** dividend / divisor rounded half-up to 2 places. */
    public static double divide(long dividend, double divisor) throws WrappedException {
        // 7 over 3 gives 2.33, and 2 over 3 gives 0.67.
        return divide((double) dividend, divisor, 2);
    }

    /** dividend / divisor rounded half-up to scale places. */
    public static double divide(double dividend, double divisor, int scale) throws WrappedException {
        // Unlike divide2 and its siblings, there is no catch-all here: only zero divisors, NaN and
        // infinity are wrapped, and other runtime exceptions pass through.
        try {
            return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (ArithmeticException | NumberFormatException e) {
            AppLogger.error("NumberUtils", e);
            throw new WrappedException(e);
        }
    }

    public static double divide(long dividend, double divisor, int scale) throws WrappedException {
        return divide((double) dividend, divisor, scale);
    }

    public static double divide(int dividend, double divisor, int scale) throws WrappedException {
        return divide((double) dividend, divisor, scale);
    }

    /** At most two decimals, no grouping: 12.5 gives "12.5", 3.0 gives "3". */
    public static String format(double d) {
        return new DecimalFormat("0.##").format(d);
    }

    /** Money with thousands grouping and two decimals: 1234.5 gives "1,234.50". */
    public static String formatMoney(double d) {
        return new DecimalFormat("#,##0.00").format(d);
    }

    /** A count with thousands grouping; null counts as 0. */
    public static String formatCount(Long count) {
        return new DecimalFormat("#,##0").format(count == null ? 0L : count.longValue());
    }
}
