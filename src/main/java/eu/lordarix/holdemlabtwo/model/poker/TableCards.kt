/*
 * TableCards holds the board cards as a list. It is parcelled as a count followed by each card's
 * own parcel data, which Creator reads back in that order.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable

data class TableCards(val cards: List<Card> = emptyList()) : Parcelable {
  /**
   * The cards' encodeToEval values are ORed into one Long. An empty board yields 0, and a repeated
   * identical card adds no new bits.
   */
  fun encodeToEval(): Long {
    return cards.fold(0L)
    { acc, card -> acc or card.encodeToEval() }
  }

  class Creator : Parcelable.Creator<TableCards> {
    override fun createFromParcel(parcel: Parcel): TableCards {
      return TableCards(
        buildList()
        {
          repeat(parcel.readInt())
          {
            add(Card.CREATOR.createFromParcel(parcel))
          }
        })
    }

    override fun newArray(size: Int): Array<TableCards?> {
      return arrayOfNulls(size)
    }

  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(cards.size)
    cards.forEach { it.writeToParcel(dest, flags) }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TableCards> = Creator()
  }
}
