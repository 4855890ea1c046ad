/*
 * Lists the three session modes, each with a label returned by toString. Parcelable support writes
 * only name(), and Creator restores the constant with valueOf, so a parcel carries the constant's
 * identity and not its label.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(SessionMode.values());

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags) {
        Intrinsics.checkNotNullParameter(dest, "out");
        // Storing name() rather than the label means valueOf can read it back, but a constant
        // renamed between write and read would no longer be found.
        dest.writeString(this.name());
    }

    public static final Parcelable.Creator<SessionMode> CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<SessionMode> {

        @Override
        public SessionMode createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // A non-matching name throws IllegalArgumentException and a null string throws
            // NullPointerException, so a corrupt parcel surfaces as an exception rather than as a
            // default mode.
            return SessionMode.valueOf(parcel.readString());
        }

        @Override
        public SessionMode[] newArray(final int size) {
            return new SessionMode[size];
        }
    }

    public static final class Companion {
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
