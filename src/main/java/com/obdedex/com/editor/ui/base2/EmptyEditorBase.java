/*
 * An empty class with no fields or methods.
 */
package com.obdedex.com.editor.ui.base2;

public class EmptyEditorBase {
}
