/*
 * Identifies the store an app was installed from by the installer's package name, and builds a
 * link to an app's page in that store. Companion.fromPackageName matches package names without
 * regard to case and falls back to UNDEFINED_INSTALLER. That fallback's prefix uses the http
 * scheme, so a usable URI is still produced when the installer is not recognised.
 */
package model;

import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum StoreInstaller {

    PLAY_STORE("com.android.vending",
            "market://details?id="),

    AMAZON_STORE("com.amazon.venezia",
            "amzn://apps/android?p="),

    UNDEFINED_INSTALLER("undefined",
            "http://play.google.com/store/apps/details?id=");

    private final String packageName;

    private final String marketUriPrefix;

    StoreInstaller(final String packageName,
                   final String marketUriPrefix) {
        this.packageName = packageName;
        this.marketUriPrefix = marketUriPrefix;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Builds and returns an URI scheme for the given application.
     *
     * @param targetApp The target application.
     * @return The built URI.
     */
    public Uri buildStoreUri(final String targetApp) {
        Intrinsics.checkNotNullParameter(targetApp, "targetApp");
        // The prefix and targetApp are joined with no separator and no encoding; each prefix
        // already ends with its query key or path, so targetApp is expected to be a bare package
        // name.
        return Uri.parse(this.marketUriPrefix + targetApp);
    }

    public static final Companion Companion = new Companion(null);
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(StoreInstaller.values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public StoreInstaller fromPackageName(final String packageName) {
            final var entries = StoreInstaller.getEntries();
            StoreInstaller bestGuess = null;
            for (final Object item : entries) {
                final StoreInstaller entry = (StoreInstaller) item;
                // A null or unlisted packageName matches no entry, so the result is
                // UNDEFINED_INSTALLER rather than null.
                if (kotlin.text.StringsKt.equals(entry.getPackageName(), packageName, true)) {
                    bestGuess = entry;
                    break;
                }
            }
            return bestGuess != null ? bestGuess : UNDEFINED_INSTALLER;
        }
    }


}
