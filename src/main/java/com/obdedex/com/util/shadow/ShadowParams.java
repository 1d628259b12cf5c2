/*
 * Holds the settings for one drawn shadow: blur radius, x and y offsets, color, an enabled flag
 * and a flag that keeps the view off the software layer. It also derives how much room the shadow
 * needs past each edge of the view. Setters return the same instance so calls can be chained.
 */
package com.obdedex.com.util.shadow;

import java.io.Serializable;

public class ShadowParams implements Serializable {
    private int radius;
    private int dx;
    private int dy;
    private int color;
    private boolean inverted;

    /**
     * A new instance has its shadow on; the other fields start at zero or false.
     */
    private boolean enabled = true;

    /**
     * 含左右的总的阴影宽度
     */
    public int getTotalExtent() {
        // Covers both opposite sides, so radius 8 with offsets 3 and 5 gives 13 * 2 = 26.
        return getExtent() * 2;
    }

    /**
     * 总的阴影宽度的一边
     */
    public int getExtent() {
        // With no blur there is no shadow margin, even if dx or dy are non-zero.
        if (radius <= 0) {
            return 0;
        }
        // The larger absolute offset plus the blur. For example, dx = -3, dy = 5 and radius = 8
        // give max(3, 5) + 8 = 13 on each side.
        return Math.max(Math.abs(dx), Math.abs(dy)) + radius;
    }

    /**
     * 阴影颜色
     */
    public int getColor() {
        return color;
    }

    public ShadowParams setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 阴影模糊宽度
     */
    public int getRadius() {
        return radius;
    }

    public ShadowParams setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * x方向阴影相对于中心的偏移量
     */
    public int getDx() {
        return dx;
    }

    public ShadowParams setDx(int dx) {
        this.dx = dx;
        return this;
    }

    /**
     * y方向阴影相对于中心的偏移量
     */
    public int getDy() {
        return dy;
    }

    public ShadowParams setDy(int dy) {
        this.dy = dy;
        return this;
    }

    /**
     * 是否启动阴影
     */
    public boolean isEnabled() {
        return enabled;
    }

    public ShadowParams setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * 为true时不切换为软件绘制层
     */
    public boolean isInverted() {
        return inverted;
    }

    public ShadowParams setInverted(boolean inverted) {
        this.inverted = inverted;
        return this;
    }
}
