/*
 * Exposes the CircularProgressBar styleable array for reading that view's attributes; the class
 * cannot be instantiated.
 */
package garvizo.benjamin.timestables.views;

import garvizo.benjamin.timestables.R;

/**
 * The attributes CircularProgressBar reads by index: 0 max, 1 direction, 2 stroke width,
 * 3 progress, 4 colour.
 */
public final class ProgressBarAttrs {
    public static final int[] attrs = R.styleable.CircularProgressBar;

    private ProgressBarAttrs() {
    }
}
