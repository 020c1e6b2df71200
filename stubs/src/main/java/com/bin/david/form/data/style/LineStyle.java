// Stand-in for SmartTable (not served by Maven Central).
package com.bin.david.form.data.style;

public class LineStyle {
    private final float width = 2;
    private int color = 0xFFE0E0E0;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }
}
