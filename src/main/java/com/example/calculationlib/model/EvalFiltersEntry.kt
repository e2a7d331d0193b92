/*
 * Pairs the table cards with the remaining cards as one Long, and can be sent in Android parcels.
 * writeToParcel and CREATOR must keep the same order: the card count, then each card through
 * EvalCard's own parcel code, then the Long.
 */
package com.example.calculationlib.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class EvalFiltersEntry(
    val tableCards: Array<EvalCard>,
    val cardsLeftLong: Long
) : Serializable, Parcelable {
    /**
     * Arrays are compared by their contents, because the data class default would compare array
     * references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EvalFiltersEntry
        if (!tableCards.contentEquals(other.tableCards)) return false
        if (cardsLeftLong != other.cardsLeftLong) return false
        return true
    }

    override fun hashCode(): Int {
        var result = tableCards.contentHashCode()
        result = 31 * result + cardsLeftLong.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(tableCards.size)
        for (tableCard in tableCards)
            tableCard.writeToParcel(dest, flags)
        dest.writeLong(cardsLeftLong)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EvalFiltersEntry> {
            override fun createFromParcel(source: Parcel): EvalFiltersEntry {
                // The count is read first, so the array is sized before the cards are read back in
                // their written order.
                val tableCards = Array<EvalCard>(source.readInt()) {
                    EvalCard.CREATOR.createFromParcel(source)
                }
                return EvalFiltersEntry(tableCards, source.readLong())
            }

            override fun newArray(size: Int): Array<EvalFiltersEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
