package app.textview;

import F1.l_2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.F_2;

/**
 * Text view that can take its line height from a text appearance. This only happens when
 * isThemeEnabled returns true.
 */
public class LineHeightTextView extends F_2 {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(b2.a_2.c(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        // Runs after super, so getContext() already returns the context that was passed up to the
        // parent.
        applyLineHeightAttrs(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        if (isThemeEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray a = theme.obtainStyledAttributes(resId, l_2.T4);
        int lineHeight = getFirstAttrValue(getContext(), a, l_2.V4, l_2.W4);
        // The value has already been copied into an int, so the array can be recycled before
        // setLineHeight.
        a.recycle();

        // -1 means neither attribute gave a value, so the current line height is kept.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isThemeEnabled(Context context) {
        return U1.b_2.b(context, F1.b_2.f0, true);
    }

    private static int getLineHeightResId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = theme.obtainStyledAttributes(attrs, l_2.X4, defStyleAttr, defStyleRes);
        int resourceId = array.getResourceId(l_2.Y4, -1);
        array.recycle();
        return resourceId;
    }

    private void applyLineHeightAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isThemeEnabled(context)) {
            Resources.Theme theme = context.getTheme();

            // A line height set on the view, its style or its default style wins. The text
            // appearance is read only when none of these sets one.
            if (!hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
                int resId = getLineHeightResId(theme, attrs, defStyleAttr, defStyleRes);
                // -1 is the getResourceId default and means no text appearance is referenced.
                if (resId != -1) {
                    applyLineHeight(theme, resId);
                }
            }
        }
    }

    // Returns the first non-negative dimension among the given attributes, or -1.
    private static int getFirstAttrValue(Context context, TypedArray a, int... attributeIds) {
        int value = -1;

        // Stops at the first id that yields a non-negative value, so later ids act only as
        // fallbacks.
        for (int i = 0; i < attributeIds.length && value < 0; i++) {
            value = U1.d_2.d(context, a, attributeIds[i], -1);
        }

        return value;
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = theme.obtainStyledAttributes(attrs, l_2.X4, defStyleAttr, defStyleRes);
        int lineHeight = getFirstAttrValue(context, array, l_2.Z4, l_2.a5);
        array.recycle();
        return lineHeight != -1;
    }
}
