package com.obdedex.com.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/** Digests: md5 names for cache files and passwords, and the request signature header. */
public class CryptoUtil {

    /** Lower-case hex md5 of the UTF-8 text; null for null. */
    public static String md5(CharSequence text) {
        if (text == null) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.toString().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** md5 of the url followed by the parameters sorted by name ("?a=1&b=2"). */
    public static String getSignature(String url, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = '&';
            }
        }
        return md5(sb);
    }
}
