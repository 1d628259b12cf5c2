package com.obdedex.com.util;

/** The older name of {@link CryptoUtil}. */
public class SecretUtil extends CryptoUtil {
}
