/*
 * Carries a width and height for the drawn list view. Both ints are stored as passed, with no
 * check for zero or negative values.
 */
package com.zalrofen.moninter.event;

public class MeasurableListViewDrawnEvent {
    private int width;
    private int height;

    public MeasurableListViewDrawnEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
