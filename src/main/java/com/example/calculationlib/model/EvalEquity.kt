/*
 * Equity, win and tie figures for one player, parcelled as three doubles.
 */
package com.example.calculationlib.model

import android.os.Parcel
import android.os.Parcelable

data class EvalEquity(val equity: Double, val win: Double, val tie: Double): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(equity)
        out.writeDouble(win)
        out.writeDouble(tie)
    }

    class Creator : Parcelable.Creator<EvalEquity> {

        override fun createFromParcel(parcel: Parcel): EvalEquity {
            // Reads the doubles in the order writeToParcel wrote them (equity, win, tie); changing
            // one order without the other would swap fields.
            return EvalEquity(parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<EvalEquity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EvalEquity> = Creator()

    }
}
