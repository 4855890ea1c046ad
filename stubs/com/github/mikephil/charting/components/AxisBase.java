// Stand-in for MPAndroidChart's AxisBase (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    /**
     * Starts at 0 here; the library starts at 1 and applies it only once setGranularity switches
     * granularity on.
     */
    private float granularity;

    /** The smallest step between two axis labels; 0 allows any step. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}
