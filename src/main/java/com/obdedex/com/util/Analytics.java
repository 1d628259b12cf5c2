package com.obdedex.com.util;

/** Another name for {@link StatUtil}'s event reporting. */
public class Analytics extends StatUtil {
}
