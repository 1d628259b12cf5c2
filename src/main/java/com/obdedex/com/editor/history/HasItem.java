/*
 * Lets callers find the single JSONData item that a change touches, whatever kind of change it is.
 */
package com.obdedex.com.editor.history;

import com.obdedex.com.editor.core.JSONData;

public interface HasItem {
	JSONData getItem();
}
