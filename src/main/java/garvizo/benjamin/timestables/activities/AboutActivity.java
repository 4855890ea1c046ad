package garvizo.benjamin.timestables.activities;

import W.X_2;
import W.z0_2;

import O.d_2;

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

import n.s_2;

import app.proactivity.BaseProActivity;

import u2.l_2;

public final class AboutActivity extends BaseProActivity {

    private FloatingActionButton emailFab;
    private FloatingActionButton rateFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_2.b(this, null, null, 3, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The root takes the top and side insets and the back button takes the bottom and side
        // insets. The top inset is therefore not applied twice.
        X_2.C0(findViewById(R.id.root_layout_about), AboutActivity::applyTopInsetPadding);
        X_2.C0(findViewById(R.id.button_back), AboutActivity::applyBottomInsetPadding);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        y0(toolbar);
        androidx.appcompat.app.a_2 actionBar = o0();
        l_2.b(actionBar);

        // Show the Up button in the action bar.
        actionBar.s(true);
        toolbar.setNavigationOnClickListener(v -> navigateBack(this, v));

        emailFab = findViewById(R.id.fab_email);
        rateFab = findViewById(R.id.fab_rate);

        emailFab.setOnClickListener(v -> sendEmail(this,v));
        rateFab.setOnClickListener(v -> openRatingPage(this,v));
    }

    /**
     * Returns the insets unchanged so child views still receive them.
     */
    private static z0_2 applyTopInsetPadding(View v, z0_2 insets) {
        l_2.e(v, "v");
        l_2.e(insets, "insets");
        d_2 systemBarsAndCutout = insets.f(z0_2.o_2.d());
        // Bottom padding stays 0 because the bottom inset goes to the back button.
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

    private static void navigateBack(AboutActivity activity, View v) {
        l_2.e(activity, "activity");
        activity.c().k();
    }

    private static void sendEmail(AboutActivity activity, View v) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // The subject is chosen at click time, so it follows the pro state at that moment.
        String subject = activity.getString(activity.isProEnabled() ? R.string.AboutActivityMailSubjectPro : R.string.AboutActivityMailSubject);
        l_2.b(subject);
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
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            l_2.d(applicationInfo, "getApplicationInfo(...)");
            Context context = activity.getApplicationContext();
            l_2.d(context, "getApplicationContext(...)");
            // The store link depends on which installer package installed this app.
            String installerPackageName = InstallerUtils.getInstallerPackageName(context, applicationInfo.packageName);
            Uri result = StoreInstaller.Companion.fromPackage(installerPackageName).buildStoreUri("com.example.timestables");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, result);
            // NO_HISTORY keeps the store activity out of the back stack once the user leaves it.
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
