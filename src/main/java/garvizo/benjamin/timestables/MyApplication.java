/*
 * Applies the saved light/dark design choice as the app-wide night mode at startup. It then
 * watches activity lifecycles so that each time the main screen resumes, purchases are queried
 * again through the billing repository obtained with the application context.
 */
package garvizo.benjamin.timestables;

import garvizo.benjamin.timestables.activities.MainActivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.billing.BillingRepository;

import kotlin.jvm.internal.Intrinsics;

public final class MyApplication extends Application {
    @Override
    public void onCreate() {
        // An unset preference reads as "system"; any value other than "light" or "dark" takes the
        // system-dependent branch.
        String mode = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("design_list", "system");
        Intrinsics.checkNotNull(mode);
        if (Intrinsics.areEqual(mode, "light")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (Intrinsics.areEqual(mode, "dark")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // Below API 29 there is no system-wide dark setting to follow, so battery saver
            // decides instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
            } else {
                // API 29+
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }

        // Night mode is set before super.onCreate, so it is already in place before any activity
        // is created.
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Matched by simple class name; every resume, including a return from another
                // screen, triggers a query.
                if (activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
                    BillingRepository.Companion.getInstance(getApplicationContext()).queryPurchases();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
