/*
 * Represents one playing card by rank index (0 to 12) and suit index (0 to 3), with a deck-wide id
 * equal to rank * 4 + suit. It converts to and from a single-bit Long used for evaluation, where
 * the bit position is suit * 16 + rank. It also parcels its three ints in a fixed order.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class Card(
    val id: Int,
    val rank: Int,
    val suit: Int,
) : Parcelable {

    /**
     * Suit letter comes first, then the rank, so rank 12 with suit 1 gives "ha".
     */
    val name by lazy {
        "" + SUITS[suit] + RANKS[rank]
    }

    val rankChar by lazy {
        RANKS[rank].uppercase(Locale.ROOT)[0]
    }

    companion object {
        val RANKS = listOf("2", "3", "4", "5", "6", "7", "8", "9", "t", "j", "q", "k", "a")
        val SUITS = listOf("s", "h", "c", "d")

        @JvmField
        val CREATOR = object : Parcelable.Creator<Card> {
            override fun createFromParcel(parcel: Parcel): Card {
                return Card(parcel)
            }

            override fun newArray(size: Int): Array<Card?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Expects a Long with one bit set, as produced by encodeToEval. It scans every bit suit *
         * 16 + rank and keeps the position whose shifted value is exactly 1. If nothing matches,
         * rank and suit stay 0. The second loop counts in rank-major order, so rank 12, suit 3
         * yields id 51.
         */
        fun fromEval(longValue: Long): Card {
            var suit = 0
            var rank = 0

            for (s in 0 until 4) {
                for (r in 0 until 13) {
                    if (longValue.ushr((s * 16 + r)) == 1L) {
                        suit = s
                        rank = r
                    }
                }
            }

            var id = 0
            var index = 0
            for (r in 0 until 13) {
                for (s in 0 until 4) {
                    if (r == rank && s == suit) {
                        id = index
                    }
                    index++
                }
            }

            return Card(id, rank, suit)
        }
    }

    /**
     * For example, suit 2 with rank 0 sets bit 32.
     */
    fun encodeToEval(): Long {
        return 1.toLong() shl (suit * 16 + rank)
    }

    /**
     * Reads id, rank, suit in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readInt(), parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(rank)
        parcel.writeInt(suit)
    }

    override fun describeContents(): Int {
        return 0
    }
}
