/*
 * Converts colours between packed ARGB ints and text in hex ("#RGB", "#ARGB", "#RRGGBB",
 * "#AARRGGBB"), "rgb(r,g,b)", "rgba(r,g,b,a)" and lowercase colour-name forms. parse chooses the
 * format by the string's prefix and keeps the caller's default when rgb or rgba text is malformed.
 * toHexString and toRgbaString write colours back, adding alpha only when it is below 255. A
 * separate fixed palette, Colors, supplies random placeholder colours, and all lookup state is
 * static and built once in the static initializer.
 */
package com.obdedex.com.editor.util;

import android.support.annotation.Size;

import com.obdedex.com.util.MathUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ColorUtil {

    /**
     * Palette sampled by getRandom and getPlaceholderColor; every entry has an alpha byte of FF,
     * so all are opaque.
     */
    public final static int[] Colors = new int[]{
            0xFFE2EDE6,
            0xFFF4ECD8,
            0xFFF3E8EA,
            0xFFDAEFF1,
            0xFFDFE6EE
    };

    /**
     * Keyed by lowercase names, so lookups are case-sensitive and "Red" finds nothing. The map is
     * wrapped unmodifiable at the end of the static block.
     */
    private static final Map<String, Integer> COLOURS;

    static {
        // Entries follow the CSS named-colour list, each an opaque ARGB value; the gray and grey
        // spellings are both present with equal values.
        Map<String, Integer> colourMap = new HashMap<String, Integer>();
        colourMap.put("aliceblue", 0xFFF0F8FF);
        colourMap.put("antiquewhite", 0xFFFAEBD7);
        colourMap.put("aqua", 0xFF00FFFF);
        colourMap.put("aquamarine", 0xFF7FFFD4);
        colourMap.put("azure", 0xFFF0FFFF);
        colourMap.put("beige", 0xFFF5F5DC);
        colourMap.put("bisque", 0xFFFFE4C4);
        colourMap.put("black", 0xFF000000);
        colourMap.put("blanchedalmond", 0xFFFFEBCD);
        colourMap.put("blue", 0xFF0000FF);
        colourMap.put("blueviolet", 0xFF8A2BE2);
        colourMap.put("brown", 0xFFA52A2A);
        colourMap.put("burlywood", 0xFFDEB887);
        colourMap.put("cadetblue", 0xFF5F9EA0);
        colourMap.put("chartreuse", 0xFF7FFF00);
        colourMap.put("chocolate", 0xFFD2691E);
        colourMap.put("coral", 0xFFFF7F50);
        colourMap.put("cornflowerblue", 0xFF6495ED);
        colourMap.put("cornsilk", 0xFFFFF8DC);
        colourMap.put("crimson", 0xFFDC143C);
        colourMap.put("cyan", 0xFF00FFFF);
        colourMap.put("darkblue", 0xFF00008B);
        colourMap.put("darkcyan", 0xFF008B8B);
        colourMap.put("darkgoldenrod", 0xFFB8860B);
        colourMap.put("darkgray", 0xFFA9A9A9);
        colourMap.put("darkgreen", 0xFF006400);
        colourMap.put("darkgrey", 0xFFA9A9A9);
        colourMap.put("darkkhaki", 0xFFBDB76B);
        colourMap.put("darkmagenta", 0xFF8B008B);
        colourMap.put("darkolivegreen", 0xFF556B2F);
        colourMap.put("darkorange", 0xFFFF8C00);
        colourMap.put("darkorchid", 0xFF9932CC);
        colourMap.put("darkred", 0xFF8B0000);
        colourMap.put("darksalmon", 0xFFE9967A);
        colourMap.put("darkseagreen", 0xFF8FBC8F);
        colourMap.put("darkslateblue", 0xFF483D8B);
        colourMap.put("darkslategray", 0xFF2F4F4F);
        colourMap.put("darkslategrey", 0xFF2F4F4F);
        colourMap.put("darkturquoise", 0xFF00CED1);
        colourMap.put("darkviolet", 0xFF9400D3);
        colourMap.put("deeppink", 0xFFFF1493);
        colourMap.put("deepskyblue", 0xFF00BFFF);
        colourMap.put("dimgray", 0xFF696969);
        colourMap.put("dimgrey", 0xFF696969);
        colourMap.put("dodgerblue", 0xFF1E90FF);
        colourMap.put("firebrick", 0xFFB22222);
        colourMap.put("floralwhite", 0xFFFFFAF0);
        colourMap.put("forestgreen", 0xFF228B22);
        colourMap.put("fuchsia", 0xFFFF00FF);
        colourMap.put("gainsboro", 0xFFDCDCDC);
        colourMap.put("ghostwhite", 0xFFF8F8FF);
        colourMap.put("gold", 0xFFFFD700);
        colourMap.put("goldenrod", 0xFFDAA520);
        colourMap.put("gray", 0xFF808080);
        colourMap.put("green", 0xFF008000);
        colourMap.put("greenyellow", 0xFFADFF2F);
        colourMap.put("grey", 0xFF808080);
        colourMap.put("honeydew", 0xFFF0FFF0);
        colourMap.put("hotpink", 0xFFFF69B4);
        colourMap.put("indianred", 0xFFCD5C5C);
        colourMap.put("indigo", 0xFF4B0082);
        colourMap.put("ivory", 0xFFFFFFF0);
        colourMap.put("khaki", 0xFFF0E68C);
        colourMap.put("lavender", 0xFFE6E6FA);
        colourMap.put("lavenderblush", 0xFFFFF0F5);
        colourMap.put("lawngreen", 0xFF7CFC00);
        colourMap.put("lemonchiffon", 0xFFFFFACD);
        colourMap.put("lightblue", 0xFFADD8E6);
        colourMap.put("lightcoral", 0xFFF08080);
        colourMap.put("lightcyan", 0xFFE0FFFF);
        colourMap.put("lightgoldenrodyellow", 0xFFFAFAD2);
        colourMap.put("lightgray", 0xFFD3D3D3);
        colourMap.put("lightgreen", 0xFF90EE90);
        colourMap.put("lightgrey", 0xFFD3D3D3);
        colourMap.put("lightpink", 0xFFFFB6C1);
        colourMap.put("lightsalmon", 0xFFFFA07A);
        colourMap.put("lightseagreen", 0xFF20B2AA);
        colourMap.put("lightskyblue", 0xFF87CEFA);
        colourMap.put("lightslategray", 0xFF778899);
        colourMap.put("lightslategrey", 0xFF778899);
        colourMap.put("lightsteelblue", 0xFFB0C4DE);
        colourMap.put("lightyellow", 0xFFFFFFE0);
        colourMap.put("lime", 0xFF00FF00);
        colourMap.put("limegreen", 0xFF32CD32);
        colourMap.put("linen", 0xFFFAF0E6);
        colourMap.put("magenta", 0xFFFF00FF);
        colourMap.put("maroon", 0xFF800000);
        colourMap.put("mediumaquamarine", 0xFF66CDAA);
        colourMap.put("mediumblue", 0xFF0000CD);
        colourMap.put("mediumorchid", 0xFFBA55D3);
        colourMap.put("mediumpurple", 0xFF9370DB);
        colourMap.put("mediumseagreen", 0xFF3CB371);
        colourMap.put("mediumslateblue", 0xFF7B68EE);
        colourMap.put("mediumspringgreen", 0xFF00FA9A);
        colourMap.put("mediumturquoise", 0xFF48D1CC);
        colourMap.put("mediumvioletred", 0xFFC71585);
        colourMap.put("midnightblue", 0xFF191970);
        colourMap.put("mintcream", 0xFFF5FFFA);
        colourMap.put("mistyrose", 0xFFFFE4E1);
        colourMap.put("moccasin", 0xFFFFE4B5);
        colourMap.put("navajowhite", 0xFFFFDEAD);
        colourMap.put("navy", 0xFF000080);
        colourMap.put("oldlace", 0xFFFDF5E6);
        colourMap.put("olive", 0xFF808000);
        colourMap.put("olivedrab", 0xFF6B8E23);
        colourMap.put("orange", 0xFFFFA500);
        colourMap.put("orangered", 0xFFFF4500);
        colourMap.put("orchid", 0xFFDA70D6);
        colourMap.put("palegoldenrod", 0xFFEEE8AA);
        colourMap.put("palegreen", 0xFF98FB98);
        colourMap.put("paleturquoise", 0xFFAFEEEE);
        colourMap.put("palevioletred", 0xFFDB7093);
        colourMap.put("papayawhip", 0xFFFFEFD5);
        colourMap.put("peachpuff", 0xFFFFDAB9);
        colourMap.put("peru", 0xFFCD853F);
        colourMap.put("pink", 0xFFFFC0CB);
        colourMap.put("plum", 0xFFDDA0DD);
        colourMap.put("powderblue", 0xFFB0E0E6);
        colourMap.put("purple", 0xFF800080);
        colourMap.put("red", 0xFFFF0000);
        colourMap.put("rosybrown", 0xFFBC8F8F);
        colourMap.put("royalblue", 0xFF4169E1);
        colourMap.put("saddlebrown", 0xFF8B4513);
        colourMap.put("salmon", 0xFFFA8072);
        colourMap.put("sandybrown", 0xFFF4A460);
        colourMap.put("seagreen", 0xFF2E8B57);
        colourMap.put("seashell", 0xFFFFF5EE);
        colourMap.put("sienna", 0xFFA0522D);
        colourMap.put("silver", 0xFFC0C0C0);
        colourMap.put("skyblue", 0xFF87CEEB);
        colourMap.put("slateblue", 0xFF6A5ACD);
        colourMap.put("slategray", 0xFF708090);
        colourMap.put("slategrey", 0xFF708090);
        colourMap.put("snow", 0xFFFFFAFA);
        colourMap.put("springgreen", 0xFF00FF7F);
        colourMap.put("steelblue", 0xFF4682B4);
        colourMap.put("tan", 0xFFD2B48C);
        colourMap.put("teal", 0xFF008080);
        colourMap.put("thistle", 0xFFD8BFD8);
        colourMap.put("tomato", 0xFFFF6347);
        colourMap.put("turquoise", 0xFF40E0D0);
        colourMap.put("violet", 0xFFEE82EE);
        colourMap.put("wheat", 0xFFF5DEB3);
        colourMap.put("white", 0xFFFFFFFF);
        colourMap.put("whitesmoke", 0xFFF5F5F5);
        colourMap.put("yellow", 0xFFFFFF00);
        colourMap.put("yellowgreen", 0xff9acd32);
        COLOURS = Collections.unmodifiableMap(colourMap);
    }


    public static Integer mapColour(String colour) {
        Integer c = COLOURS.get(colour);
        // An unknown name yields 0 (fully transparent black) rather than any caller default, so
        // parse returns 0 for any unrecognised text.
        return c == null ? 0 : c;
    }

    private static Integer rgb(final int red, final int green, final int blue) {
        // Alpha is fixed at 255 and each channel is masked to 8 bits, so an out-of-range 300
        // becomes 300 & 0xFF = 44.
        return 0xFF << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    private static Integer rgba(final int red, final int green, final int blue, final float alpha) {
        // alpha is a fraction scaled to 255 and truncated, so 0.5 gives (int) 127.5 = 127; values
        // above 1 wrap through the 0xFF mask.
        final int alphaFixed = (int) (255 * alpha);
        return (alphaFixed & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    private static int parseNum(final String v) throws NumberFormatException {
        if (v.endsWith("%")) {
            // A percentage maps onto 0..255 with rounding, so "50%" gives 0.5 * 255 = 127.5,
            // rounded to 128. Without a percent sign the text must be a plain integer, and
            // surrounding spaces make parseInt throw.
            return Math.round((Float.parseFloat(v.substring(0, v.length() - 1)) / 100) * 255);
        } else {
            return Integer.parseInt(v);
        }
    }

    private static float parseFloat(final String v) {
        if (v.endsWith("%")) {
            // "50%" and "0.5" both give 0.5.
            return Float.parseFloat(v.substring(0, v.length() - 1)) / 100;
        } else {
            return Float.parseFloat(v);
        }
    }

    public static int parse(String v, int def) {
        if (v != null) {
            if (v.startsWith("#")) {
                def = parseHex(v, def);
            } else if (v.startsWith("rgb(") && v.endsWith(")")) {
                // Strips "rgb(" and ")" and splits on commas. Parts are not trimmed, so "rgb(255,
                // 0, 0)" throws inside parseNum and def is kept. Extra parts are ignored, and
                // fewer than three end in the caught index exception.
                String[] values = v.substring(4, v.length() - 1).split(",");
                try {
                    def = rgb(parseNum(values[0]), parseNum(values[1]), parseNum(values[2]));
                } catch (final NumberFormatException nfe) {
                    // keep the default colour
                } catch (final ArrayIndexOutOfBoundsException aio) {
                    // keep the default colour
                }
            } else if (v.startsWith("rgba(") && v.endsWith(")")) {
                // "rgba(" fails the "rgb(" test because its fourth character is 'a', so such text
                // reaches only this branch. A missing fourth value keeps def.
                String[] values = v.substring(5, v.length() - 1).split(",");
                try {
                    def = rgba(parseNum(values[0]), parseNum(values[1]), parseNum(values[2]), parseFloat(values[3]));
                } catch (final NumberFormatException nfe) {
                    // keep the default colour
                } catch (final ArrayIndexOutOfBoundsException aio) {
                    // keep the default colour
                }
            } else {
                // assume it is a colour name
                def = mapColour(v);
            }
        }
        // def comes back unchanged only for null input or a caught rgb or rgba failure. Text
        // matching no prefix replaces it with mapColour's result, even when that result is 0.
        return def;
    }

    /**
     * Parse given string as hexadecimal RGB
     * (with an optional alpha channel)
     * value.
     * <ul>
     * <LI>{@code #RGB}</LI>
     * <LI>{@code #RRGGBB}</LI>
     * <LI>{@code #ARGB}</LI>
     * <LI>{@code #AARRGGBB}</LI>
     * </ul>
     *
     * @return the parsed color, or {@code def} if the length does not match.
     */
    public static int parseHex(@Size(min = 1) String colorString, int def) {
        // Drops the first character without checking it is '#'; parse calls this only after seeing
        // a "#" prefix.
        colorString = colorString.substring(1);
        // Doubling each digit expands the shorthand forms, so "F0A" becomes "FF00AA" and "8F0A"
        // becomes "88FF00AA".
        if (colorString.length() == 3 || colorString.length() == 4) {// if only RGB or ARGB, duplicate colors
            StringBuilder sb = new StringBuilder(colorString.length() * 2);
            for (int i = 0; i < colorString.length(); i++) {
                sb.append(colorString.charAt(i)).append(colorString.charAt(i));
            }
            colorString = sb.toString();
        }
        // Parsing into a long keeps eight-digit values with a high alpha digit from overflowing.
        // Non-hex text makes parseLong throw NumberFormatException, which is not caught here.
        long color = Long.parseLong(colorString, 16);
        if (colorString.length() == 6) {
            // The int literal 0xff000000 is negative and sign-extends when ORed into the long, but
            // only the low 32 bits survive the final cast. The result is opaque: "FF00AA" becomes
            // 0xFFFF00AA.
            color |= 0xff000000;
        } else if (colorString.length() != 8) {
            // Any length other than 6 or 8 after expansion, such as 5, returns def.
            return def;
        }
        return (int) color;
    }

    public static String toHexString(int color) {
        int minimumLength = 6;
        // The unsigned shift yields alpha as 0..255 instead of a negative number.
        final int alpha = color >>> 24;
        int mag = color & 0x00ffffff;
        // the alpha digits are only written for translucent colours
        if (alpha < 255) {
            // Alpha 0 still forces eight digits, so a fully transparent red writes "#00FF0000".
            mag |= alpha << 24;
            minimumLength = 8;
        }

        // Eight chars hold any 32-bit value; digits are filled from the right end, least
        // significant first.
        int splace = 8;
        char[] buf = new char[splace];
        int place = splace;
        // Digits are emitted, leading zeros included, until the value is used up and the minimum
        // length is reached. Opaque 0xFF00FF00 yields "#00FF00", and 0x80FF0000 yields
        // "#80FF0000".
        do {
            --place;
            buf[place] = UPPER_CASE_DIGITS[mag & 0xf];
            mag >>>= 4;
        } while (mag != 0 || (splace - place) < minimumLength);

        return "#" + new String(buf, place, splace - place);
    }

    public static String toRgbaString(int color) {
        final int alpha = color >>> 24;
        // Each channel is masked to 0..255 after shifting, while alpha uses the unsigned shift
        // above.
        final int red = color >> 16 & 0xff;
        final int green = color >> 8 & 0xff;
        final int blue = color & 0xff;

        StringBuilder sb = new StringBuilder("rgb");
        if (alpha < 255) {
            sb.append('a');
        }

        sb.append('(').append(red).append(',').append(green).append(',').append(blue);
        if (alpha < 255) {
            // Alpha becomes a whole percentage, truncated, then scaled by 0.01f. For 128, 128 /
            // 2.55 = 50.2 truncates to 50, giving roughly 0.5.
            sb.append(',').append((int) (alpha / 2.55f) * 0.01f);
        }
        sb.append(')');
        return sb.toString();
    }

    private final static char[] UPPER_CASE_DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    public static int getRandom() {
        // Which index is picked depends on MathUtils.randomInt, which gets 0 and the palette
        // length as its bounds.
        return Colors[MathUtils.randomInt(0, Colors.length)];
    }

    /** The colour shown where an image is still missing: one of the Colors entries. */
    public static int getPlaceholderColor() {
        return getRandom();
    }
}
