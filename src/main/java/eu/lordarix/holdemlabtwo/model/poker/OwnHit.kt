/*
 * Names a BitSet, and parcels it as the serialized BitSet followed by the name string.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import java.util.BitSet

data class OwnHit(
    val bitSet: BitSet,
    val name: String
) : Parcelable {

    class Creator: Parcelable.Creator<OwnHit> {
        override fun createFromParcel(parcel: Parcel): OwnHit {
                // Arguments are evaluated left to right, so the BitSet must be read before the
                // name, and a null name makes the assertion throw.
                return OwnHit(parcel.readSerializable() as BitSet, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OwnHit?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(bitSet)
        parcel.writeString(name)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OwnHit> = Creator()
    }
}
