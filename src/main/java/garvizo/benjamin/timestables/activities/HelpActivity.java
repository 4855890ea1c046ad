package garvizo.benjamin.timestables.activities;

import W.X_2;
import W.z0_2;

import O.d_2;

import garvizo.benjamin.timestables.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import n.s_2;

import app.proactivity.BaseProActivity;

import u2.l_2;

public final class HelpActivity extends BaseProActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_2.b(this, null, null, 3, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The root takes the top and side insets and the back button takes the bottom and side
        // insets. The top inset is therefore not applied twice.
        X_2.C0(findViewById(R.id.root_layout_help), HelpActivity::applyTopInsetPadding);
        X_2.C0(findViewById(R.id.button_back), HelpActivity::applyBottomInsetPadding);

        Toolbar toolbar = findViewById(R.id.toolbar);
        y0(toolbar);
        androidx.appcompat.app.a_2 actionBar = o0();
        l_2.b(actionBar);

        actionBar.s(true);
        toolbar.setNavigationOnClickListener(v -> navigateBack(this, v));
    }

    /**
     * Returns the insets unchanged so child views still receive them.
     */
    private static z0_2 applyTopInsetPadding(View v, z0_2 insets) {
        l_2.e(v, "v");
        l_2.e(insets, "insets");
        d_2 systemBarsAndCutout = insets.f(z0_2.o_2.d());
        v.setPadding(systemBarsAndCutout.a, systemBarsAndCutout.b, systemBarsAndCutout.c, 0);
        return insets;
    }

    private static z0_2 applyBottomInsetPadding(View v, z0_2 insets) {
        l_2.e(v, "v");
        l_2.e(insets, "insets");
        d_2 systemBarsAndCutout = insets.f(z0_2.o_2.d());
        v.setPadding(systemBarsAndCutout.a, 0, systemBarsAndCutout.c, systemBarsAndCutout.d);
        return insets;
    }

    private static void navigateBack(HelpActivity activity, View v) {
        l_2.e(activity, "activity");
        activity.c().k();
    }

    /**
     * Views are looked up on every call. findViewById only finds them once setContentView has run
     * in onCreate.
     */
    @Override
    public void onProStateChanged(boolean isProEnabled) {
        TextView titleMistakes = findViewById(R.id.titleFailedCalculation);
        TextView textMistakes = findViewById(R.id.hintFailedCalculation);

        // GONE rather than INVISIBLE, so the layout closes the space the mistakes hint would take.
        titleMistakes.setVisibility(isProEnabled ? View.VISIBLE : View.GONE);
        textMistakes.setVisibility(isProEnabled ? View.VISIBLE : View.GONE);
    }
}
