package com.obdedex.com.util.log;

import com.obdedex.com.util.LogHelper;

/** Short name for {@link LogHelper.Logger}. */
public class Lg extends LogHelper.Logger {
}
