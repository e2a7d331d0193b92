/*
 * Carries the result rows of the bet-versus-range form. It writes a row count and then each row as
 * a nested Parcelable, and CREATOR rebuilds the list in that order.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range

import android.os.Parcel
import android.os.Parcelable

// when user finished entering filers in Bet vs Range features he see this, state used to draw result

data class BetRangeResultViewState(
        val rows: List<FormResultRowViewState> = emptyList()
): Parcelable {
    /**
     * The count must come first, because createFromParcel uses it to know how many rows to read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rows.size)
        for (row in rows) {
            parcel.writeParcelable(row, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val VALUE_CALULATING: Float = -2f
        const val NO_VALUE: Float = -1f

        @JvmField
        val CREATOR = object : Parcelable.Creator<BetRangeResultViewState> {
            override fun createFromParcel(parcel: Parcel): BetRangeResultViewState {
                val size = parcel.readInt()
                var list = mutableListOf<FormResultRowViewState>()
                for (i in 0 until size) {
                    // The row class's class loader is passed so each nested row can be created.
                    // The !! throws a NullPointerException if a null entry is read.
                    list.add(parcel.readParcelable(FormResultRowViewState::class.java.classLoader)!!)
                }

                return BetRangeResultViewState(
                        rows = list
                )

            }

            override fun newArray(size: Int): Array<BetRangeResultViewState?> {
                return arrayOfNulls(size)
            }
        }

    }
}
