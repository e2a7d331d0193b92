/*
 * Holds a list of card ints, a list of equities and a starting equity, and makes them parcelable.
 * Each list is written as its length followed by its elements, and the starting equity comes last.
 * The CREATOR companion reads these values back in that same order to rebuild the state.
 */
package eu.lordarix.holdemlabtwo.model.ui_model

import android.os.Parcel
import android.os.Parcelable

data class BestWorstState(
        val cards: List<Int>,
        val equities: List<Double>,
        val startingEquity: Double): Parcelable {
    /**
     * The read side in createFromParcel must follow this exact order. For example, cards [3, 7]
     * are written as the ints 2, 3, 7, then the equities, then startingEquity.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cards.size)
        for (c in cards) parcel.writeInt(c)
        parcel.writeInt(equities.size)
        for (e in equities) parcel.writeDouble(e)
        parcel.writeDouble(startingEquity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<BestWorstState> {
        override fun createFromParcel(parcel: Parcel): BestWorstState {
            val cards = ArrayList<Int>()
            val cardsSize = parcel.readInt()
            for (i in 0 until cardsSize) {
                cards.add(parcel.readInt())
            }
            val equities = ArrayList<Double>()
            val equitiesSize = parcel.readInt()
            for (i in 0 until equitiesSize) equities.add(parcel.readDouble())
            // startingEquity is read only after both lists have been read, which mirrors the write
            // order.
            return BestWorstState(
                    cards,
                    equities,
                    parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BestWorstState?> {
            return arrayOfNulls(size)
        }
    }
}
