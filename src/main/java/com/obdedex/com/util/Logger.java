package com.obdedex.com.util;

/** The name most of the app logs through; the same as {@link LogHelper.Logger}. */
public class Logger extends LogHelper.Logger {
}
