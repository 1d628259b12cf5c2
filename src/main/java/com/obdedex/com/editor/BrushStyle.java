/*
 * Describes how a brush draws: a size that starts at 18, a colour, a resource id, a type string
 * and image paths. The type checks look at both type and mImages.
 */
package com.obdedex.com.editor;

public class BrushStyle {

	public static final String TYPE_COLOR = "color";        // 颜色样式
    public static final String TYPE_IMAGE = "image";        // 图片样式
    public static final String TYPE_TAPE = "tape";  // 胶带样式

	public float size = 18;

	/** 如果资源是颜色资源，这里是颜色 **/
	public int color;

	/** 资源id */
	public String resId;

	/** {@link BrushStyle#TYPE_COLOR}、{@link BrushStyle#TYPE_IMAGE} 或者 {@link BrushStyle#TYPE_TAPE} **/
	public String type;

	/** 图片或胶带类型使用的图片 */
	public String[] mImages;

	public boolean isColorType() {
		// A style with no images counts as a colour type whatever its type says. Example: type
		// "image" with null mImages is a colour type, not an image type.
		return TYPE_COLOR.equals(type) || mImages == null;
	}

	public boolean isImageType() {
		return TYPE_IMAGE.equals(type) && mImages != null;
	}

    public boolean isTapeType() {
        return TYPE_TAPE.equals(type) && mImages != null;
    }
}
