/*
 * Defines the three kinds of note target (whole game, one street, one player) as a sealed
 * Parcelable hierarchy, so a scope can travel inside an Intent. Each subclass writes its name
 * first, and Street and Player then write an index. Each CREATOR reads the fields back in that
 * same order. The name is also the text returned by toString.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import android.os.Parcel
import android.os.Parcelable

sealed class NoteScope(val name: String) : Parcelable {
    /**
     * ArrayAdapter labels items with toString, so the spinner shows this name.
     */
    override fun toString() = name

    class Game(name: String) : NoteScope(name) {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Game> = object : Parcelable.Creator<Game> {
                // The !! relies on the parcel having been written by writeToParcel, which always
                // writes a non-null name first.
                override fun createFromParcel(parcel: Parcel) = Game(
                    parcel.readString()!!
                )

                override fun newArray(size: Int) = arrayOfNulls<Game>(size)
            }
        }
    }

    class Street(name: String, val streetId: Int) : NoteScope(name) {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(streetId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Street> = object : Parcelable.Creator<Street> {
                override fun createFromParcel(parcel: Parcel): Street {
                    return Street(parcel.readString()!!, parcel.readInt())
                }

                override fun newArray(size: Int) = arrayOfNulls<Street>(size)
            }
        }
    }

    /**
     * The name defaults to empty, but playerId must be given; it is the player's position in the
     * session's player list.
     */
    class Player(name: String = "", val playerId: Int) : NoteScope(name) {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(playerId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Player> = object : Parcelable.Creator<Player> {
                override fun createFromParcel(parcel: Parcel) = Player(parcel.readString()!!, parcel.readInt())
                override fun newArray(size: Int) = arrayOfNulls<Player>(size)
            }
        }
    }

}
