/*
 * Pairs an id with two cards, gives a combined evaluation code, and parcels the id, then card1,
 * then card2.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable

data class Hand(
    val id: Int,
    val card1: Card,
    val card2: Card
) : Parcelable {
    fun encodeToEval(): Long {
        // Merges the two cards' encodings with bitwise OR, so swapping card1 and card2 gives the
        // same value.
        return card1.encodeToEval() or  card2.encodeToEval()
    }

    class Creator: Parcelable.Creator<Hand> {
        override fun createFromParcel(parcel: Parcel): Hand {
            // Arguments are evaluated in order, so the parcel must hold the id, then card1, then
            // card2, as writeToParcel writes them.
            return Hand(
                parcel.readInt(),
                Card.CREATOR.createFromParcel(parcel),
                Card.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Hand?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        card1.writeToParcel(parcel, flags)
        card2.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hand> = Creator()
    }
}
