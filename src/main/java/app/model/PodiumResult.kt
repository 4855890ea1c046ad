/*
 * Carries one result between components as a Parcelable. writeToParcel and CREATOR must write and
 * read the same fields in the same order, since a Parcel holds no field names.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import model.ArithmeticOperation

/**
 * One stopwatch result for a row: the number of mistakes ([score]), the elapsed seconds ([time]),
 * the 1-based place it took on the row's podium (-1 when not among the best three, 0 when the
 * podium could not be stored) and the podium after the insertion.
 */
data class PodiumResult(
    val calculationType: ArithmeticOperation,
    val key: Int,
    val score: Int,
    val time: Double,
    val rank: Int,
    val topThreeScores: TopThreeScores,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The operation writes itself and is read back through its own CREATOR, so its layout
        // stays with ArithmeticOperation.
        calculationType.writeToParcel(dest, flags)
        dest.writeInt(key)
        dest.writeInt(score)
        dest.writeDouble(time)
        dest.writeInt(rank)
        // The podium goes through Java serialization rather than parcel fields, so TopThreeScores
        // must stay Serializable.
        dest.writeSerializable(topThreeScores)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PodiumResult> = object : Parcelable.Creator<PodiumResult> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel): PodiumResult = PodiumResult(
                ArithmeticOperation.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readSerializable() as TopThreeScores,
            )

            override fun newArray(size: Int): Array<PodiumResult?> = arrayOfNulls(size)
        }
    }
}
