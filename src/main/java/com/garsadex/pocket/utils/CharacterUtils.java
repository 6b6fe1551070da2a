/*
 * Answers character and input questions for forms: which characters count as letters (anything
 * else is filed under the "#" header), which characters and lengths a person's name may have, and
 * whether a password, mobile number, login account, captcha or port is acceptable. All the name
 * rules rest on one per-character test. The checks, the cleaners and the EditText input filter
 * share it, so changing it changes them together. The check methods that take an Activity stop at
 * the first failing rule, show a short toast with its message when the activity is not null, and
 * return false.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.procuratorate.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Character checks: letters for the A-Z section headers, names, passwords, phone numbers, ports.
 */
public class CharacterUtils {

    /** Name length limits, in characters. */
    public static final int NAME_MIN_LENGTH = 2;
    /**
     * Also the cap that the input filter and setText cut to, so text entered or set through this
     * class never exceeds 20 characters.
     */
    public static final int NAME_MAX_LENGTH = 20;

    /**
     * checkPassword rejects shorter input: "abc" fails and "abcd" passes.
     */
    public static final int PASSWORD_MIN_LENGTH = 4;
    public static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * The whole string must be eleven digits starting with 1: "13800138000" matches, while
     * "+8613800138000" and "23800138000" do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public CharacterUtils() {
    }

    /**
     * Only ASCII letters count, so accented Latin and Chinese characters return false here.
     */
    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** Whether the character is outside A-Z/a-z, i.e. its row goes under the "#" header. */
    public static boolean isNonLetter(char c) {
        return !isAsciiLetter(c);
    }

    /**
     * Boxed form for callers holding a Character; null is treated as a non-letter, so it also
     * falls under "#".
     */
    public static boolean isNonLetter(Character c) {
        return c == null || isNonLetter(c.charValue());
    }

    /**
     * The range covers the common CJK unified ideographs; Chinese punctuation and characters
     * outside the range return false.
     */
    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** Whether the text is all Chinese characters. */
    public boolean isChinese(String text) {
        // Empty or null text is not Chinese, so the loop only runs over at least one character.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isChinese(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Characters allowed in a person's name: Chinese, letters, digits, space, '·', '.', '-', '_'. */
    private static boolean isNameChar(char c) {
        // Letters and digits must be ASCII; full-width letters and digits are rejected.
        return isChinese(c) || isAsciiLetter(c) || (c >= '0' && c <= '9') || c == ' ' || c == '·' || c == '.'
                || c == '-' || c == '_';
    }

    /**
     * An empty string passes because no character fails; length is tested separately by
     * isNameLengthValid.
     */
    public static boolean isNameCharsValid(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!isNameChar(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNameLengthValid(String name) {
        // Trims first, so surrounding spaces do not count: " 张 " has length 1 and fails the
        // minimum of 2.
        int len = name == null ? 0 : name.trim().length();
        return len >= NAME_MIN_LENGTH && len <= NAME_MAX_LENGTH;
    }

    /**
     * Tests only non-emptiness and characters, not length, unlike checkName, which also applies
     * the 2 to 20 limit.
     */
    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && isNameCharsValid(name);
    }

    /**
     * Length is taken after trimming but characters are tested on the untrimmed text; spaces are
     * allowed characters, so padded input gets the same answer from both.
     */
    public static boolean checkName(String name) {
        return isNameLengthValid(name) && isNameCharsValid(name);
    }

    /** The distinct characters a name may not hold, in order, e.g. "@#"; "" when none. */
    public static String findInvalidChars(String name) {
        if (name == null) {
            return "";
        }
        // LinkedHashSet drops repeats while keeping first-seen order: "a@b#c@" gives "@#".
        Set<Character> bad = new LinkedHashSet<Character>();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!isNameChar(c)) {
                bad.add(c);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Character c : bad) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** The name without the characters a name may not hold; never null. */
    public static String filterName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (isNameChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Android runs the filters in array order, so the length filter first limits how much text can
     * be inserted, and then the character filter strips disallowed characters from what remains.
     */
    private static InputFilter[] nameFilters() {
        return new InputFilter[] { new InputFilter.LengthFilter(NAME_MAX_LENGTH), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The builder is created at the first bad character and seeded with the good
                // characters before it. Returning null tells Android to accept the source
                // unchanged, so clean input builds nothing. Typing "ab$c" yields "abc".
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    if (!isNameChar(source.charAt(i))) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(source.charAt(i));
                    }
                }
                return sb == null ? null : sb;
            }
        } };
    }

    /** Keeps name input to the allowed characters and length. */
    public static void applyInputFilter(EditText edit) {
        // Replaces any filters already set on the EditText.
        edit.setFilters(nameFilters());
    }

    /** Sets the text, cut to the name length limit, and puts the cursor at its end. */
    public static void setText(EditText edit, String text) {
        if (text == null) {
            text = "";
        }
        // For example, 25 characters keep only the first 20, and the cursor then goes to position
        // 20.
        if (text.length() > NAME_MAX_LENGTH) {
            text = text.substring(0, NAME_MAX_LENGTH);
        }
        edit.setText(text);
        edit.setSelection(edit.getText().length());
    }

    public static boolean isValidPort(int port) {
        // Ports run from 1 to 65535; 0 and negatives are rejected.
        return port > 0 && port <= 65535;
    }

    /**
     * Returns false so callers can write return fail(...) in one step; with a null activity the
     * check stays silent.
     */
    private static boolean fail(Activity activity, int msgRes) {
        if (activity != null) {
            Toast.makeText(activity, msgRes, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** Checks a password and tells the user what is wrong; true when acceptable. */
    public static boolean checkPassword(String password, Activity activity) {
        if (TextUtils.isEmpty(password)) {
            return fail(activity, R.string.validate_input_password);
        }
        // Length is counted on the raw text, so spaces count toward the minimum of four.
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return fail(activity, R.string.validate_password_less_four);
        }
        return true;
    }

    public static boolean checkPhoneNumber(String phone, Activity activity) {
        if (TextUtils.isEmpty(phone)) {
            return fail(activity, R.string.input_cellphone);
        }
        // Trims before matching, so leading or trailing spaces do not fail the check.
        if (!PHONE.matcher(phone.trim()).matches()) {
            return fail(activity, R.string.validate_input_cellphone);
        }
        return true;
    }

    /** A login account: a mobile number or an e-mail address. */
    public static boolean checkAccount(String account, Activity activity) {
        if (TextUtils.isEmpty(account)) {
            return fail(activity, R.string.login_account_hint);
        }
        // The account is accepted if it is either a mobile number or an e-mail address.
        String a = account.trim();
        if (!PHONE.matcher(a).matches() && !EMAIL.matcher(a).matches()) {
            return fail(activity, R.string.validate_input_cellphone);
        }
        return true;
    }

    public static boolean checkCaptcha(String captcha, Activity activity) {
        // A captcha of only spaces fails too, because its trimmed text is empty.
        if (TextUtils.isEmpty(captcha) || TextUtils.isEmpty(captcha.trim())) {
            return fail(activity, R.string.login_captcha_hint);
        }
        return true;
    }
}
