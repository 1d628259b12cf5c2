/*
 * Declares a one-method contract whose implementers return a Calendar named the mark date.
 */
package com.obdedex.com.store.ui;

import java.util.Calendar;

public interface MarkDateProvider {
    Calendar getMarkDate();
}
