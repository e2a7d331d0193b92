/*
 * Pairs a hand-group index with its equity and parcels them as an int followed by a double.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable

data class EquityMatrixCell(
    val cellIndex: Int,
    val equity: Double,
) : Parcelable {
    /**
     * Read order must match writeToParcel: the int first, then the double.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(cellIndex)
        writeDouble(equity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EquityMatrixCell> = object : Parcelable.Creator<EquityMatrixCell> {
            override fun createFromParcel(source: Parcel): EquityMatrixCell = EquityMatrixCell(source)
            override fun newArray(size: Int): Array<EquityMatrixCell?> = arrayOfNulls(size)
        }
    }
}
