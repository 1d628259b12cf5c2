/*
 * Restricts a money field to digits and one decimal point, with at most two decimal places and a
 * value up to Integer.MAX_VALUE. Android calls filter for each edit: returning an empty string
 * drops the inserted text, returning the replaced span of the old text keeps it unchanged, and
 * returning the source accepts it.
 */
package com.obdedex.com.artist.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 输入框输入过滤，不支持负数、同时两位小数
 *  使用方法：
 *  //金额输入框，输入小数后最多只能输入两位小数，最大输入整数为：2147483647 ，且不支持负数
 etMoney.setFilters(new InputFilter[]{new CashierInputFilter()});
 */

public class CashierInputFilter implements InputFilter {
    /**
     * Accepts any run of digits and dots, so pasted text such as "1.2.3" passes here and is
     * rejected only when the parse below fails.
     */
    Pattern mPattern=Pattern.compile("([0-9]|\\.)*");
    /** 设置integer最大显示范围 */
    private static final int MAX_VALUE = Integer.MAX_VALUE; //Integer.MAX_VALUE = 2147483647
    /** 设置小数位数点号后最多显示2位 */
    private static final int POINTER_LENGTH = 2;
    private static final String POINTER = ".";
    private static final String ZERO = "0";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence formatText="";
        String sourceText = source.toString();
        String destText = dest.toString();


        // An empty source is a deletion, and returning an empty string lets it through.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        Matcher matcher=mPattern.matcher(source);
        if(destText.contains(POINTER)){
            if(!matcher.matches()){
                return "";
            }else {
                if(POINTER.equals(source.toString())){
                    return "";
                }
                //判断小数点后的位数
                int pointerIndex = destText.indexOf(POINTER);
                // Counts characters from the point to the end of the replaced span. For dest
                // "12.34" typed at the end this is 5 - 2 = 3, over the limit, so the edit is
                // dropped; text typed before the point gives zero or less.
                int dif = dend - pointerIndex;
                if (dif > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            }
        }else{
            if(!matcher.matches()){
                return "";
            }else {
                if((POINTER).equals(source.toString()) && TextUtils.isEmpty(destText)){
                     return "";
                }else if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }
            }
        }
        //判断整数是否范围值
        double sumText;
        // The source is appended to the whole text wherever the cursor is, and text that will not
        // parse, such as one with two points, is rejected.
        try {
            sumText = Double.parseDouble(destText + sourceText);
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        if (sumText > MAX_VALUE) {
            formatText= dest.subSequence(dstart, dend);
            return formatText;
        } else {
            formatText = sourceText;
        }
        return formatText;
    }
}
