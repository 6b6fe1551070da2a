/*
 * onKeyPressed reads the input's current text, routes the key code to a helper that decides the
 * change, and applies it only through the callback. Afterwards it reads the text again and tells
 * the keyboard whether an operator is still pending. Keys that would make the input invalid call
 * onAnimateInput instead of changing it. The finish key confirms and hides the keyboard when the
 * text is a plain number; otherwise it replaces the text with the value from evaluate, which works
 * on the string alone.
 */
package com.garsadex.pocket.uin.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 计算器键盘的控制：把按键变成金额输入框里的数字和算式，按"="算出结果，按"完成"收起键盘。
 * The input itself is changed through the callback, so the owner decides how it is shown.
 * Key codes (the key_code of the keys in view_calculate_keyboard): 0-9 digits, 10 point,
 * 11 plus, 12 minus, 13 times, 14 divide, 15 delete, 16 clear, 17 finish or equals.
 */
public class KeyboardController {

    public static final int KEY_POINT = 10;
    public static final int KEY_PLUS = 11;
    public static final int KEY_MINUS = 12;
    public static final int KEY_TIMES = 13;
    public static final int KEY_DIVIDE = 14;
    public static final int KEY_DELETE = 15;
    public static final int KEY_CLEAR = 16;
    public static final int KEY_FINISH = 17;

    /**
     * Order matters: the operator for key codes 11 to 14 is taken by offset, 11 giving '+' through
     * 14 giving '÷'.
     */
    private static final String OPERATORS = "+-×÷";
    private static final int MAX_DECIMALS = 2;

    public interface KeyboardCallback {
        void onKeyboardShow();

        void onKeyboardHide();

        void onSetText(String text);

        void onAppendText(String text);

        void onDeleteLast();

        void onClear();

        /** The finish key was pressed with nothing left to work out. */
        void onConfirm();

        /** A key could not be taken; the input should draw the eye. */
        void onAnimateInput();
    }

    private final CalculateKeyborad keyboard;
    private final EditText editText;
    private final KeyboardCallback callback;

    public KeyboardController(CalculateKeyborad keyboard, EditText editText, KeyboardCallback callback) {
        this.keyboard = keyboard;
        this.editText = editText;
        this.callback = callback;
        // Starts as finished, matching an input with no operator.
        keyboard.setCalculationFinished(true);
    }

    /** A touch on the input opens the keyboard. */
    public void onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && keyboard.getVisibility() != View.VISIBLE) {
            keyboard.setVisibility(View.VISIBLE);
            callback.onKeyboardShow();
        }
    }

    public void hide() {
        if (keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
            callback.onKeyboardHide();
        }
    }

    public void onKeyPressed(int code) {
        String text = editText.getText().toString();
        if (code >= 0 && code <= 9) {
            appendDigit(text, String.valueOf(code));
        } else if (code == KEY_POINT) {
            appendPoint(text);
        } else if (code >= KEY_PLUS && code <= KEY_DIVIDE) {
            appendOperator(text, OPERATORS.charAt(code - KEY_PLUS));
        } else if (code == KEY_DELETE) {
            if (text.length() > 0) {
                callback.onDeleteLast();
            }
        } else if (code == KEY_CLEAR) {
            callback.onClear();
        } else if (code == KEY_FINISH) {
            finishOrCalculate(text);
        }
        // Re-reads the EditText, so it reflects the key only if the callback changed the text
        // before returning.
        keyboard.setCalculationFinished(!hasOperator(editText.getText().toString()));
    }

    private static boolean hasOperator(String text) {
        // A leading minus is the sign of the first number, not an operator.
        for (int i = 1; i < text.length(); i++) {
            if (OPERATORS.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static String lastNumber(String text) {
        int i = text.length();
        // Walks back to the last operator; "12+3.4" gives "3.4", "5+" gives "", and "-5" gives
        // "5".
        while (i > 0 && OPERATORS.indexOf(text.charAt(i - 1)) < 0) {
            i--;
        }
        return text.substring(i);
    }

    private void appendDigit(String text, String digit) {
        String number = lastNumber(text);
        int point = number.indexOf('.');
        // Caps decimals at two: "3.45" has its point at 1 and 4 - 1 - 1 = 2 digits after it, so a
        // further digit is refused.
        if (point >= 0 && number.length() - point - 1 >= MAX_DECIMALS) {
            callback.onAnimateInput();
        } else if (text.equals("0")) {
            callback.onSetText(digit);
        } else if (number.equals("0")) {
            callback.onDeleteLast();
            callback.onAppendText(digit);
        } else {
            callback.onAppendText(digit);
        }
    }

    private void appendPoint(String text) {
        String number = lastNumber(text);
        if (number.contains(".")) {
            callback.onAnimateInput();
        } else {
            // A point with no digits before it, as after "5+", is written as "0.".
            callback.onAppendText(number.length() == 0 ? "0." : ".");
        }
    }

    private void appendOperator(String text, char operator) {
        // An empty input or a lone minus takes no operator, so a leading minus only comes from a
        // calculated result.
        if (text.length() == 0 || text.equals("-")) {
            callback.onAnimateInput();
            return;
        }
        char last = text.charAt(text.length() - 1);
        if (OPERATORS.indexOf(last) >= 0) {
            // A second operator replaces the one just typed.
            callback.onDeleteLast();
        }
        callback.onAppendText(String.valueOf(operator));
    }

    private void finishOrCalculate(String text) {
        if (!hasOperator(text)) {
            callback.onConfirm();
            hide();
            return;
        }
        BigDecimal result = evaluate(text);
        if (result == null) {
            callback.onAnimateInput();
        } else {
            // Rounded to two places, then trailing zeros dropped: 10÷4 gives 2.5; toPlainString
            // keeps 2×5 as "10" where stripTrailingZeros alone would print 1E+1.
            callback.onSetText(result.setScale(MAX_DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        }
    }

    /** Works out the expression, times and divide before plus and minus; null if it is not complete. */
    static BigDecimal evaluate(String text) {
        List<BigDecimal> numbers = new ArrayList<BigDecimal>();
        List<Character> operators = new ArrayList<Character>();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A minus at index 0 is the sign of the first number and stays in the digit buffer.
            if (OPERATORS.indexOf(c) >= 0 && !(i == 0 && c == '-')) {
                // Two operators in a row, or one at the start, leave the operand empty and give
                // null.
                if (number.length() == 0) {
                    return null;
                }
                numbers.add(new BigDecimal(number.toString()));
                number.setLength(0);
                operators.add(c);
            } else {
                number.append(c);
            }
        }
        // A trailing operator or a bare point leaves nothing to parse, e.g. "5+" or "5+.".
        if (number.length() == 0 || number.toString().equals(".")) {
            return null;
        }
        numbers.add(new BigDecimal(number.toString()));
        // times and divide first
        for (int i = 0; i < operators.size(); ) {
            char op = operators.get(i);
            if (op == '×' || op == '÷') {
                BigDecimal a = numbers.get(i);
                BigDecimal b = numbers.get(i + 1);
                if (op == '÷' && b.signum() == 0) {
                    return null;
                }
                // Divide keeps 10 places with half-up rounding; the result replaces the left
                // operand, the right operand and the operator are removed, and i stays put to
                // check the next operator.
                BigDecimal r = op == '×' ? a.multiply(b) : a.divide(b, 10, RoundingMode.HALF_UP);
                numbers.set(i, r);
                numbers.remove(i + 1);
                operators.remove(i);
            } else {
                i++;
            }
        }
        // Example: "1+2×3" gives numbers [1, 2, 3] and operators [+, ×]; the first pass leaves [1,
        // 6] and [+], and this pass returns 7.
        BigDecimal result = numbers.get(0);
        for (int i = 0; i < operators.size(); i++) {
            result = operators.get(i) == '+' ? result.add(numbers.get(i + 1)) : result.subtract(numbers.get(i + 1));
        }
        return result;
    }
}
