/*
 * Tests AboutActivity's mail and rate buttons against a shadow package manager that resolves only
 * the intents the test registers. With activity checks on, an intent with no handler fails and the
 * activity shows a toast instead. handle registers a fake handler for one ACTION_VIEW URI, so the
 * same click then records that intent. The rate button is checked with two installer packages and
 * with the web address as a fallback.
 */
package garvizo.benjamin.timestables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import garvizo.benjamin.timestables.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packageManager = shadowOf(app.getPackageManager());

    private AboutActivity start() {
        // Turning activity checks on makes startActivity throw for unresolved intents instead of
        // silently recording them.
        shadowOf(app).checkActivities(true);
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        // The handler's package name takes the URI's first character, such as handler.m for mailto
        // or handler.h for http, so each scheme gets its own component.
        info.activityInfo = packageManager.addActivityIfNotPresent(new android.content.ComponentName("handler." + uri.charAt(0), "Handler"));
        // Resolution matches the exact action and data, so this URI must equal the one the
        // activity builds.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void mailFabStartsFreeMailOrShowsToast() {
        AboutActivity activity = start();
        activity.findViewById(R.id.fab_email).performClick();
        // Nothing resolves yet, so no activity is recorded and the no-email toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.ToastNoAppToSendEmail), ShadowToast.getTextOfLatestToast());

        String uri = "mailto:contact@feedback.example?subject=" + activity.getString(R.string.AboutActivityMailSubject);
        handle(uri);
        activity.findViewById(R.id.fab_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(uri, mail.getDataString());
    }

    @Test
    public void rateFabOpensStoreOfInstallerThenWebThenToast() {
        // With com.amazon.venezia as installer, the rate button is expected to open the amzn store
        // URI.
        packageManager.setInstallSourceInfo(app.getPackageName(), "com.amazon.venezia", "com.amazon.venezia");
        AboutActivity activity = start();
        handle("amzn://apps/android?p=com.example.timestables");
        activity.findViewById(R.id.fab_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=com.example.timestables", store.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, store.getFlags());

        // With com.android.vending as installer and no handler registered for any URI the activity
        // tries, the click starts nothing and shows the generic error toast.
        packageManager.setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        activity.findViewById(R.id.fab_rate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.PlayStoreErrorGeneric), ShadowToast.getTextOfLatestToast());

        // Once the web address resolves, the same click opens it.
        handle("http://play.google.com/store/apps/details?id=com.example.timestables");
        activity.findViewById(R.id.fab_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.timestables",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
