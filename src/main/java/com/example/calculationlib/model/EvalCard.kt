/*
 * Represents a playing card by rank and suit. It carries a one-bit Long mask for bitwise hand
 * evaluation, a two-byte form, and Android Parcelable support that writes rank and then suit.
 */
package com.example.calculationlib.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class EvalCard(val rank: Int, val suit: Int): Serializable, Parcelable {

    val long: Long = encodeToEval()

    private fun encodeToEval(): Long {
        // The + binds tighter than infix shl, so the bit index is suit*16 + rank; suit 1, rank 3
        // sets bit 19.
        return 1L shl (suit shl 4) + rank
    }

    fun encodeToByteArray(): ByteArray {
        return byteArrayOf(rank.toByte(), suit.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(rank)
        out.writeInt(suit)
    }

    class Creator : Parcelable.Creator<EvalCard> {

        override fun createFromParcel(parcel: Parcel): EvalCard {
            // Reads in the order writeToParcel wrote, rank then suit.
            return EvalCard(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<EvalCard?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EvalCard> = Creator()
    }
}
