package model;

import android.os.Parcel;
import android.os.Parcelable;

import u2.g_2;
import u2.l_2;

public enum SessionMode implements Parcelable {

    TRAINING("Training"),
    STOPWATCH("Stopwatch"),
    TEST("Test");

    private final String label;

    SessionMode(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static final Companion Companion = new Companion(null);
    private static final o2.a_2 entries = o2.b_2.a(SessionMode.values());

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags) {
        l_2.e(dest, "out");
        // Writes name(), not the label, because createFromParcel rebuilds the value with valueOf.
        dest.writeString(this.name());
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<SessionMode> CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<SessionMode> {

        @Override
        public SessionMode createFromParcel(final Parcel parcel) {
            l_2.e(parcel, "parcel");
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null.
            return SessionMode.valueOf(parcel.readString());
        }

        @Override
        public SessionMode[] newArray(final int size) {
            return new SessionMode[size];
        }
    }

    public static final class Companion {
        public Companion(final g_2 marker) {
            this();
        }

        private Companion() {
        }
    }
}
