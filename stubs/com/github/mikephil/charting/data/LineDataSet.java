// Stand-in for MPAndroidChart's LineDataSet (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private boolean drawValues = true;
    private float lineWidth = 1f;
    private int color = Color.BLUE;
    private int circleColor = Color.BLUE;
    private int circleHoleColor = Color.WHITE;
    private float circleRadius = 4f;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unlike the library, computes no value bounds.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // Kept as given, unlike the library, which clamps to 0.2–10 dp and converts to pixels.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        // Kept as given; the library ignores radii below 1 and converts to pixels.
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }
}
