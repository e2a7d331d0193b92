/*
 * Range wraps a BitSet of hands, built either from a range string through bitSetFromRangeString or
 * from a Parcel. It is parcelled by writing the whole BitSet as a Serializable, which the parcel
 * constructor casts back.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import eu.lordarix.holdemlabtwo.util.extensions.bitSetFromRangeString
import java.util.BitSet

data class Range(
    var hands: BitSet = BitSet()
) : Parcelable {

    constructor(source: Parcel) : this(source.readSerializable() as BitSet)
    constructor(rangeString: String) : this(rangeString.bitSetFromRangeString())

    /**
     * The BitSet is cloned so that changing bits in the copy leaves the original untouched. The
     * data-class copy() would share the same BitSet.
     */
    fun clone(): Range = Range(this.hands.clone() as BitSet)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Range> = object : Parcelable.Creator<Range> {
            override fun createFromParcel(source: Parcel): Range = Range(source)
            override fun newArray(size: Int): Array<Range?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(hands)
    }

    override fun describeContents(): Int {
        return 0
    }
}
