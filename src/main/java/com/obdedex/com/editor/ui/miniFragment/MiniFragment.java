/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.obdedex.com.editor.ui.miniFragment;

public class MiniFragment {
}
