/*
 * Runs as a Robolectric test. It resolves the package's launch intent to an activity class, drives
 * that activity through setup, and drains the main looper so posted work has run before anything
 * is read. The decor view is then walked twice: find looks for the first bottom navigation bar and
 * printTexts lists the texts on screen. Last, the decor is drawn into a bitmap and written as PNG.
 * Everything goes to standard output, and nothing is asserted, so the test fails only when a step
 * throws.
 */
package garvizo.benjamin.timestables;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the launcher activity that the manifest names, then prints
 * what its first screen shows and saves a screenshot of it (-Dscreenshot=FILE, by default
 * target/screenshots/main.png). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, whose class is then loaded by
        // name, so no activity type is fixed here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible, so the
        // decor view is laid out and sized before it is drawn for the screenshot.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the work that was posted to the main thread during setup, so it shows in the
        // printout and the screenshot.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Launcher: " + launcher.getName());
        System.out.println("Title: " + activity.getTitle());
        BottomNavigationView navigation = find(decor, BottomNavigationView.class);
        if (navigation != null) {
            Menu menu = navigation.getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
                }
            }
            // The selected item is looked up by the bar's selected id among all menu items, hidden
            // ones included.
            System.out.println("Bottom navigation: " + items + " (selected: "
                    + menu.findItem(navigation.getSelectedItemId()).getTitle() + ")");
        }
        System.out.println("Visible texts:");
        printTexts(decor);

        // The screenshot system property overrides the output path; a relative path resolves
        // against the working directory.
        File file = new File(System.getProperty("screenshot", "target/screenshots/main.png"));
        // getAbsoluteFile means a bare file name still has a parent directory for mkdirs to
        // create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // The qualifiers set a 411 by 891 dp screen at xhdpi (density 2), so the bitmap is about
        // 822 by 1782 pixels; a decor of zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Searches depth-first, parent before children and children in index order, and returns the
     * first match, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden view, or one wholly off screen, ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, so blank text views print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
