/*
 * Lets a text view take its line height from a text appearance style whenever the theme's
 * line-height flag allows it. During construction the appearance is consulted only when neither
 * the view's attributes nor its default style set a line height themselves. A later
 * setTextAppearance call applies the new appearance's value with no such check.
 */
package app.textview;

import com.google.android.material.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // Falls back to the platform textViewStyle attribute as the default style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyLineHeightAttrs(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // A line height already set on the view is not checked here, so a value from the
        // appearance replaces it.
        if (isThemeEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray a = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        // android:lineHeight is tried before the app lineHeight attribute; with only lineHeight
        // set to 20px the result is 20.
        int lineHeight = getFirstAttrValue(getContext(), a, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        a.recycle();

        // -1 means neither attribute was found, and the current line height is left untouched; a
        // value of 0 is still applied.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isThemeEnabled(Context context) {
        // Treated as enabled when the theme does not define the flag.
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int getTextAppearanceResId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        // -1 means no text appearance is set, and applyLineHeightAttrs checks for that before
        // applying anything.
        int resourceId = array.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        array.recycle();
        return resourceId;
    }

    private void applyLineHeightAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isThemeEnabled(context)) {
            Resources.Theme theme = context.getTheme();

            if (!hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
                int resId = getTextAppearanceResId(theme, attrs, defStyleAttr, defStyleRes);
                if (resId != -1) {
                    applyLineHeight(theme, resId);
                }
            }
        }
    }

    // Returns the first non-negative dimension among the given attributes, or -1.
    private static int getFirstAttrValue(Context context, TypedArray a, int... attributeIds) {
        int value = -1;

        // Stops at the first non-negative pixel size; a missing attribute yields the -1 default
        // and the loop moves on to the next one.
        for (int i = 0; i < attributeIds.length && value < 0; i++) {
            value = MaterialResources.getDimensionPixelSize(context, a, attributeIds[i], -1);
        }

        return value;
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = getFirstAttrValue(context, array, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        array.recycle();
        return lineHeight != -1;
    }
}
