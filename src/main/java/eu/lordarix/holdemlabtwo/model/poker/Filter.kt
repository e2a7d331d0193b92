/*
 * Holds a filter as a list of BitSets plus a list of named OwnHit entries, and flattens it to an
 * Android Parcel and back. writeToParcel writes each list as a count followed by its items, and
 * Creator reads them back in that same order, so the two must change together. Only the lists are
 * duplicated by getCopy; the BitSet and OwnHit elements are the same objects in both filters.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import java.util.BitSet

data class Filter(
    val selectedHits: MutableList<BitSet> = mutableListOf(),
    var ownFilters: List<OwnHit> = emptyList()
)  : Parcelable{
    // Copies both lists so the returned filter does not share them with this one
    fun getCopy() : Filter {
        return this.copy(ownFilters = ArrayList(ownFilters), selectedHits = ArrayList(selectedHits))
    }

    class Creator: Parcelable.Creator<Filter>{
        override fun createFromParcel(parcel: Parcel): Filter {
            // Reads the count that writeToParcel writes first; when it is 0 the loop adds nothing
            // and the list stays empty.
            val listLength = parcel.readInt()
            val selectedLocal : MutableList<BitSet> = mutableListOf()
            for (i in 0 until listLength) {
                val oldBitSet : BitSet = parcel.readSerializable() as BitSet
                selectedLocal.add(oldBitSet)
            }

            val listLength2 = parcel.readInt()
            val ownLocal : MutableList<OwnHit> = mutableListOf()
            for (i in 0 until listLength2) {
                // Delegates to OwnHit's creator, which reads exactly the fields
                // OwnHit.writeToParcel wrote, leaving the parcel at the next entry.
                val newOwn: OwnHit = OwnHit.CREATOR.createFromParcel(parcel)
                ownLocal.add(newOwn)
            }

           return Filter(selectedLocal, ownLocal)
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectedHits.size)
        for (oldBitSet in selectedHits) parcel.writeSerializable(oldBitSet)
        parcel.writeInt(ownFilters.size)
        for (own in ownFilters) own.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = Creator()
    }
}
