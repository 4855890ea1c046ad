/*
 * Shows the about screen with edge-to-edge insets applied as padding, a toolbar Up button that
 * behaves like Back, and two floating buttons. One button opens a mail app with a subject chosen
 * by the pro state. The other opens the app's page in the store that installed it. Both show a
 * long toast instead of crashing when no app can handle the request.
 */
package garvizo.benjamin.timestables.activities;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import garvizo.benjamin.timestables.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import installer.InstallerUtils;

import model.StoreInstaller;

import androidx.activity.EdgeToEdge;

import app.proactivity.BaseProActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AboutActivity extends BaseProActivity {

    private FloatingActionButton emailFab;
    private FloatingActionButton rateFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate and setContentView; the inset listeners below then pad the
        // content clear of the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout_about), AboutActivity::applyTopInsetPadding);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.button_back), AboutActivity::applyBottomInsetPadding);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Fails fast if the toolbar did not become the action bar.
        Intrinsics.checkNotNull(actionBar);

        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Up is routed through the back dispatcher, so it takes the same path as the system Back
        // gesture, including any registered callbacks.
        toolbar.setNavigationOnClickListener(v -> navigateBack(this, v));

        emailFab = findViewById(R.id.fab_email);
        rateFab = findViewById(R.id.fab_rate);

        emailFab.setOnClickListener(v -> sendEmail(this,v));
        rateFab.setOnClickListener(v -> openRatingPage(this,v));
    }

    /**
     * Pads left, top and right by the system bar insets and leaves the bottom at 0, because the
     * back button's listener handles the bottom; the insets are returned unconsumed.
     */
    private static WindowInsetsCompat applyTopInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, systemBarsAndCutout.top, systemBarsAndCutout.right, 0);
        return insets;
    }

    /**
     * Mirror of the top variant: pads left, right and bottom only.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBarsAndCutout = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarsAndCutout.left, 0, systemBarsAndCutout.right, systemBarsAndCutout.bottom);
        return insets;
    }

    private static void navigateBack(AboutActivity activity, View v) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    private static void sendEmail(AboutActivity activity, View v) {
        // ACTION_VIEW with a mailto URI lets any mail app handle it; with none installed,
        // startActivity throws and the toast below is shown.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        String subject = activity.getString(activity.getProEnabled() ? R.string.AboutActivityMailSubjectPro : R.string.AboutActivityMailSubject);
        Intrinsics.checkNotNull(subject);
        String uriText =
                "mailto:contact@feedback.example" +
                        "?subject=" + subject;
        Uri uri = Uri.parse(uriText);
        emailIntent.setData(uri);
        try {
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.ToastNoAppToSendEmail), Toast.LENGTH_LONG).show();
        }
    }

    private static void openRatingPage(AboutActivity activity, View v) {
        try {
            // A NameNotFoundException here leads to the PlayStoreError toast.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
            Context context = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            String installerPackageName = InstallerUtils.getInstallerPackageName(context, applicationInfo.packageName);
            // The installer package decides which store's URI is built, always for the same fixed
            // app id.
            Uri result = StoreInstaller.Companion.fromPackageName(installerPackageName).buildStoreUri("com.example.timestables");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, result);
            // NO_HISTORY drops the store screen from the back stack once the user leaves it.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(myAppLinkToMarket);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.PlayStoreError), Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException exception) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, StoreInstaller.UNDEFINED_INSTALLER.buildStoreUri("com.example.timestables")));
            } catch (ActivityNotFoundException f) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.PlayStoreErrorGeneric), Toast.LENGTH_LONG).show();
            }
        }
    }
}
