/*
 * Describes one background choice: a label, a type tag (color, image or tape), a font size
 * defaulting to 18, an index and its item strings.
 */
package com.obdedex.com.editor;

public class BackgroundInfo {
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TAPE = "tape";
    public String label;
    public String type;
    public float fontSize = 18;
    public int index;
    public String[] items;

    /**
     * A null items array counts as color whatever the type says, so isImage and isTape also need
     * items to be non-null.
     */
    public boolean isColor(){
        return TYPE_COLOR.equals(type) || items == null;
    }
    public boolean isImage(){
        return TYPE_IMAGE.equals(type) && items != null;
    }
    public boolean isTape(){
        return TYPE_TAPE.equals(type) && items != null;
    }
}
