/*
 * Shows the help screen edge-to-edge and pads its top area and back button by the system bar
 * insets. The toolbar Up button is routed through the back dispatcher. The failed-calculations
 * help section is shown only when the pro state is on.
 */
package garvizo.benjamin.timestables.activities;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import garvizo.benjamin.timestables.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.activity.EdgeToEdge;

import app.proactivity.BaseProActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HelpActivity extends BaseProActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout_help), HelpActivity::applyTopInsetPadding);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.button_back), HelpActivity::applyBottomInsetPadding);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Fails fast if the toolbar was not installed as the action bar.
        Intrinsics.checkNotNull(actionBar);

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Up behaves exactly like Back, running any registered back callbacks.
        toolbar.setNavigationOnClickListener(v -> navigateBack(this, v));
    }

    /**
     * The top area gets the left, top and right insets; its bottom padding stays 0 because the
     * back button takes the bottom inset. The insets are returned unconsumed.
     */
    private static WindowInsetsCompat applyTopInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, systemBarsAndCutout.top, systemBarsAndCutout.right, 0);
        return insets;
    }

    /**
     * Pads left, right and bottom only, so the button clears the navigation bar.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, 0, systemBarsAndCutout.right, systemBarsAndCutout.bottom);
        return insets;
    }

    private static void navigateBack(HelpActivity activity, View v) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Overrides the pro-state callback of BaseProActivity; GONE removes the title and text from
     * the layout entirely, so no blank gap remains when pro is off.
     */
    @Override
    public void onProStateChanged(boolean isProEnabled) {
        TextView titleMistakes = findViewById(R.id.titleFailedCalculation);
        TextView textMistakes = findViewById(R.id.hintFailedCalculation);

        titleMistakes.setVisibility(isProEnabled ? View.VISIBLE : View.GONE);
        textMistakes.setVisibility(isProEnabled ? View.VISIBLE : View.GONE);
    }
}
