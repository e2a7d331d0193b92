/*
 * Wraps an array of floats and makes it Parcelable by writing the length followed by each value.
 * The companion constants number hand categories from 0 for nothing up to 9 for a royal flush.
 * equals and hashCode are overridden because a data class would otherwise compare the Array by
 * identity.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable

data class Chances(
    val list: Array<Float>,
) : Parcelable {
    /**
     * Reads the count first, then exactly that many floats. This mirrors writeToParcel.
     */
    constructor(parcel: Parcel) : this(Array(parcel.readInt()) { parcel.readFloat() })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val size = list.size
        parcel.writeInt(size)
        for (i in 0 until size) {
            parcel.writeFloat(list[i])
        }
    }

    companion object {
        const val NOTHING = 0
        const val PAIR = 1
        const val TWO_PAIRS = 2
        const val THREE_OF_KIND = 3
        const val STRAIGHT = 4
        const val FLUSH = 5
        const val FULL_HOUSE = 6
        const val FOUR_OF_KIND = 7
        const val STRAIGHT_FLUSH = 8
        const val ROYAL_FLUSH = 9

        @JvmField
        val CREATOR = object : Parcelable.Creator<Chances> {
            override fun createFromParcel(parcel: Parcel): Chances {
                return Chances(parcel)
            }

            override fun newArray(size: Int): Array<Chances?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Uses contentEquals so that two instances holding equal values in separate arrays count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Chances

        if (!list.contentEquals(other.list)) return false

        return true
    }

    override fun hashCode(): Int {
        return list.contentHashCode()
    }
}
