/*
 * Describes a named group of hands with a group type and a BitSet value, and converts it to and
 * from a Parcel. Fields are written as the id, the name, the hand count followed by each hand, the
 * type name and the BitSet. The creator reads them back in exactly that order.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import java.util.BitSet

data class HandsGroup(
    val id: Int,
    val name: String,
    val hands: ArrayList<Hand>,
    val type: HangsGroupType,
    val bitsValue: BitSet
) : Parcelable {
    enum class HangsGroupType {OFFSUITED, SUITED, PAIRED }

    class Creator: Parcelable.Creator<HandsGroup> {
        override fun createFromParcel(parcel: Parcel): HandsGroup {
            val id = parcel.readInt()
            // readString is typed as nullable, so the name is asserted non-null only when the
            // group is built below.
            val name = parcel.readString()
            val handsLength = parcel.readInt()
            val hands :  ArrayList<Hand> = ArrayList(handsLength)
            for (i in 0 until handsLength) {
                hands += Hand.CREATOR.createFromParcel(parcel)
            }
            // The enum travels by its name, so renaming a constant breaks parcels written under
            // the old name, and valueOf throws IllegalArgumentException on an unknown name.
            val type = HangsGroupType.valueOf(parcel.readString()!!)

            val bitsValue = parcel.readSerializable() as BitSet

            return HandsGroup(id, name!!, hands, type, bitsValue)
        }

        override fun newArray(size: Int): Array<HandsGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(hands.size)
        for (hand in hands) hand.writeToParcel(parcel, flags)
        parcel.writeString(type.name)
        parcel.writeSerializable(bitsValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HandsGroup> = Creator()
    }

}
