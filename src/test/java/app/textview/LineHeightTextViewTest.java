/*
 * Checks under Robolectric that a LineHeightTextView takes the line height set by a Material 3
 * text appearance, comparing it with 24sp converted to pixels through the test display metrics.
 */
package app.textview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineHeightTextViewTest {

    @Test
    public void takesLineHeightFromTextAppearance() {
        // Wrapping the application in the Material 3 light theme gives the Material text
        // appearance style a theme to resolve its attributes against.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_Material3_Light);
        LineHeightTextView view = new LineHeightTextView(context, null);
        // TextAppearance.Material3.BodyLarge sets a line height of 24sp.
        view.setTextAppearance(context, R.style.TextAppearance_Material3_BodyLarge);
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics());
        // TextView reports line height as a whole number of pixels, so a delta of 1 absorbs the
        // rounding of the converted sp value.
        assertEquals(expected, view.getLineHeight(), 1);
    }
}
