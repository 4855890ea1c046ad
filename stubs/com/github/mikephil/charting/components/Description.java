// Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * Holds no text here, while the library's Description has setText, with "Description Label" as its
 * default text.
 */
public class Description extends ComponentBase {
}
