/*
 * Tracks which of 52 cards are taken, using one flag per card. A new Deck starts with every flag
 * false. Equality and hashing go by the flags' contents, and parcelling writes and reads the whole
 * array in one step.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable

data class Deck(
    val cardsUsed: BooleanArray = BooleanArray(52),
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (other !is Deck) return false
        return this.cardsUsed.contentEquals(other.cardsUsed)
    }

    override fun hashCode(): Int {
        return cardsUsed.contentHashCode()
    }

    constructor(parcel: Parcel) : this(
        parcel.createBooleanArray()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBooleanArray(cardsUsed)
    }

    /**
     * Naming the companion CREATOR makes it the creator that Parcelable looks up.
     */
    companion object CREATOR : Parcelable.Creator<Deck> {
        override fun createFromParcel(parcel: Parcel): Deck {
            return Deck(parcel)
        }

        override fun newArray(size: Int): Array<Deck?> {
            return arrayOfNulls(size)
        }
    }
}
