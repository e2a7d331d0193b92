/*
 * Shared-session record that can cross Android component boundaries as a Parcelable. The
 * constructor and writeToParcel use the same field order. The DateTime goes through Java
 * serialization, and the boolean is stored as an int.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import org.joda.time.DateTime

/**
 * The lint check is silenced because the CREATOR is supplied as a named companion object.
 */
@SuppressLint("ParcelCreator")
data class DBSharedSession(val id: Int, val name: String,
                           val playerName : String, val fireStoreId: String,
                           val dateTime: DateTime, val sendByUser: Boolean) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! calls throw if a
     * string is missing, and any nonzero int decodes to true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as DateTime,
        parcel.readInt()!=0) {
    }

    /**
     * Changing this order without also changing the parcel constructor would shift every later
     * field when the object is read back.
     */
    override fun writeToParcel(out: Parcel, p1: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeString(playerName)
        out.writeString(fireStoreId)
        out.writeSerializable(dateTime)
        out.writeInt(if (sendByUser) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up when it
     * rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DBSharedSession>{
        override fun createFromParcel(parcel: Parcel): DBSharedSession {
            return DBSharedSession(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<DBSharedSession?> {
            return arrayOfNulls(size)
        }
    }


}
