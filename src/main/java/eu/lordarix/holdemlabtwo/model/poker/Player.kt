/*
 * Player holds a player's two optional hole cards, an optional hand range, per-key equity and
 * chance maps, a filter array, a name and a note, and carries them through an Android Parcel.
 * writeToParcel writes the fields in a fixed order and Creator reads them back in that same order,
 * so the two must change together. Equality and hashing cover every field except note, and compare
 * the DoubleArray chance values by content.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import com.example.calculationlib.model.EvalEquity

data class Player(
    var card1: Card? = null,
    var card2: Card? = null,
    var range: Range? = null,
    var equities: HashMap<Int, EvalEquity> = HashMap(),
    var chances: HashMap<Int, DoubleArray> = HashMap(),
    val hasRange: Boolean,
    val filters: Array<Filter> = Array(3) { Filter() },
    var name: String? = null,
    var note: String? = null


) : Parcelable {

    // Each nullable card or range is preceded by an int flag, 0 meaning null. Each map is a count
    // followed by that many key/value pairs, and the filter array is its length followed by the
    // filters.
    class Creator : Parcelable.Creator<Player> {
        override fun createFromParcel(parcel: Parcel) = Player(
            if (parcel.readInt() == 0) null else Card.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Card.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else Range.CREATOR.createFromParcel(parcel),
            hashMapOf<Int, EvalEquity>().also { hashMap ->
                repeat(parcel.readInt()) {
                    // The non-null assertion makes a null equity entry in the parcel throw here
                    // instead of being stored.
                    hashMap[parcel.readInt()] = parcel.readParcelable<EvalEquity>(Player::class.java.classLoader)!!
                }
            },
            hashMapOf<Int, DoubleArray>().also { hashMap ->
                repeat(parcel.readInt()) {
                    hashMap[parcel.readInt()] = parcel.createDoubleArray() as DoubleArray
                }
            },
            parcel.readInt() != 0,

            Array(parcel.readInt()) {
                // The array length comes from the parcel, so a Player written with two filters
                // reads back with two, not the default three.
                Filter.CREATOR.createFromParcel(parcel)
            },
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Player?> {
            return arrayOfNulls(size)
        }
    }

    // note is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Player

        if (card1 != other.card1) return false
        if (card2 != other.card2) return false
        if (range != other.range) return false
        if (equities != other.equities) return false
        // DoubleArray values compare by content.
        if (chances.keys != other.chances.keys || chances.any { !it.value.contentEquals(other.chances[it.key]) }) return false
        if (hasRange != other.hasRange) return false
        if (!filters.contentEquals(other.filters)) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = card1?.hashCode() ?: 0
        result = 31 * result + (card2?.hashCode() ?: 0)
        result = 31 * result + (range?.hashCode() ?: 0)
        result = 31 * result + equities.hashCode()
        // Summing key xor contentHashCode makes the result independent of map iteration order,
        // matching the order-free equality above. For example, key 1 with a content hash of 6 adds
        // 7.
        result = 31 * result + chances.entries.sumOf { it.key xor it.value.contentHashCode() }
        result = 31 * result + hasRange.hashCode()
        result = 31 * result + filters.contentHashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    // Fields are written in the order Creator reads them. Nullable objects get a 1/0 presence flag
    // before their own data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (card1 == null)
            parcel.writeInt(0)
        else parcel.also {
            it.writeInt(1)
            card1!!.writeToParcel(it, flags)
        }


        if (card2 == null)
            parcel.writeInt(0)
        else parcel.also {
            it.writeInt(1)
            card2!!.writeToParcel(it, flags)
        }


        if (range == null)
            parcel.writeInt(0)
        else parcel.also {
            it.writeInt(1)
            range!!.writeToParcel(it, flags)
        }

        equities.let {
            parcel.writeInt(it.size)
            // HashMap iteration order is unspecified, but the reader inserts into a map, so the
            // order does not matter.
            it.forEach { (key, value) ->
                parcel.writeInt(key)
                parcel.writeParcelable(value, flags)
            }
        }
        chances.let {
            parcel.writeInt(it.size)
            it.forEach { (key, value) ->
                parcel.writeInt(key)
                parcel.writeDoubleArray(value)
            }
        }

        // The boolean is stored as 1 or 0; Creator treats any nonzero int as true.
        parcel.writeInt(if (hasRange) 1 else 0)

        filters.let {
            parcel.writeInt(it.size)
            it.forEach { x ->
                x.writeToParcel(parcel, flags)
            }

        }

        parcel.writeString(name)
        // note is written last, so it survives a round trip even though equality ignores it.
        parcel.writeString(note)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Player> = Creator()
    }
}
