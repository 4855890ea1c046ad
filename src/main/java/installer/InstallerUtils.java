/*
 * Asks the package manager which package installed a given app, choosing the call by the running
 * API level.
 */
package installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Finds the package of the store that installed an app.
 */
public final class InstallerUtils {
    private InstallerUtils() {
    }

    /**
     * @return the installer's package name, or null when the app was not installed by a store
     * @throws PackageManager.NameNotFoundException when no app with packageName is installed
     */
    @SuppressWarnings("deprecation")
    public static String getInstallerPackageName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // From Android 11 (API 30) the install source info is used; older versions take the
        // deprecated call, whose warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
        }
        return packageManager.getInstallerPackageName(packageName);
    }
}
