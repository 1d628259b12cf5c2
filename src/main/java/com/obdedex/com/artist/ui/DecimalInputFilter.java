/*
 * Limits an EditText to a non-negative amount with at most two decimal places and a value no
 * greater than Integer.MAX_VALUE. Each insertion is checked against the text already present.
 * Returning an empty string drops the insertion, returning the replaced range of dest leaves the
 * field unchanged, and returning the input accepts it.
 */
package com.obdedex.com.artist.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 金额输入筛选 Max 2147483647
 */
public class DecimalInputFilter implements InputFilter {

    private static final int DECIMAL_PLACES = 2;
    private static final String DOT = ".";
    private static final String ZERO = "0";
    private static final int MAX_VALUE = Integer.MAX_VALUE;
    /**
     * Matched against the whole source, so a source made of anything other than digits and dots is
     * refused.
     */
    Pattern decimalPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.toString();
        String originalText = dest.toString();
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        Matcher matcher = decimalPattern.matcher(source);
        if (originalText.contains(DOT)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (DOT.equals(source.toString())) {
                    return "";
                }
            }
            // 验证小数位精度是否正确
            if (dend - originalText.indexOf(DOT) > DECIMAL_PLACES) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (DOT.equals(source.toString()) && TextUtils.isEmpty(originalText)){
                    return "";
                }
                // A lone "0" may only be followed by a dot, so "05" cannot form but "0." can.
                if (!DOT.equals(source.toString()) && ZERO.equals(originalText)){
                    return "";
                }
            }
        }
        try {
            // The input is appended to the existing text before parsing: "2147483647" plus "1"
            // gives 21474836471 and is refused. An unparseable paste such as "1.2.3" is refused in
            // the catch.
            if (Double.parseDouble(originalText + input) > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        return input;
    }
}
