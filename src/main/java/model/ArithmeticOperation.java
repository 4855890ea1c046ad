/*
 * Lists the two arithmetic operations, each with a display label returned by toString and a
 * statsKey. Parcelable support writes only the constant's name(), and Creator reads it back with
 * valueOf, so a parcel round trip restores the same constant. Labels and statsKeys are never
 * written into the parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ArithmeticOperation implements Parcelable {

    MULTIPLICATION("Multiplication",
            "statsMultiplication"),

    DIVISION("Division",
            "statsDivision");

    private final String label;

    private final String statsKey;

    ArithmeticOperation(final String label,
                        final String statsKey) {
        this.label = label;
        this.statsKey = statsKey;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getStatsKey() {
        return this.statsKey;
    }

    public static final Companion Companion = new Companion(null);
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(ArithmeticOperation.values());

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags) {
        Intrinsics.checkNotNullParameter(dest, "out");
        // Only name() is stored, so a constant renamed between writing and reading the parcel
        // makes valueOf fail.
        dest.writeString(this.name());
    }

    public static final Parcelable.Creator<ArithmeticOperation> CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<ArithmeticOperation> {

        @Override
        public ArithmeticOperation createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // valueOf needs an exact constant name such as "DIVISION"; label text like "Division"
            // throws IllegalArgumentException, and a null read throws NullPointerException.
            return ArithmeticOperation.valueOf(parcel.readString());
        }

        @Override
        public ArithmeticOperation[] newArray(final int size) {
            return new ArithmeticOperation[size];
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
