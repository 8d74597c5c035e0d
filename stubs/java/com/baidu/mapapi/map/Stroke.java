// Stand-in for Baidu map's Stroke: an outline width and colour (stubs/).
package com.baidu.mapapi.map;

public class Stroke {
    public final int strokeWidth, color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
