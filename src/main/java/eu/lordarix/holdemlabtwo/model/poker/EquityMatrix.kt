/*
 * Turns raw per-hand equity records into one averaged cell per hand group. For each group, it sums
 * equity and sample size over the group's hands and divides the totals. Groups with no samples are
 * dropped. The matrix parcels as a count followed by each cell.
 */
package eu.lordarix.holdemlabtwo.model.poker

import android.os.Parcel
import android.os.Parcelable
import com.example.calculationlib.model.EquityMatrixHandEquity
import eu.lordarix.holdemlabtwo.statics.Static

data class EquityMatrix(
    val matrix: List<EquityMatrixCell>,
) : Parcelable {
    constructor(rawMatrix: Array<EquityMatrixHandEquity>) : this(buildMatrix(rawMatrix))

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(matrix.size)
        for (i in matrix) i.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EquityMatrix> {
            override fun createFromParcel(parcel: Parcel): EquityMatrix {
                val size = parcel.readInt()
                val list = ArrayList<EquityMatrixCell>(size)
                for (i in 0 until size) list.add(EquityMatrixCell.CREATOR.createFromParcel(parcel))
                return EquityMatrix(list)
            }

            override fun newArray(size: Int): Array<EquityMatrix?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * handEvals is indexed by hand.id, so ALL_HANDS must be ordered by id. Hands with no
         * matching record add nothing to the totals. The result is sample-weighted: records of
         * 30.0 and 50.0 equity with 100 samples each give 80 / 200 = 0.4. Each lookup is a linear
         * search through the raw array.
         */
        private fun buildMatrix(equitys: Array<EquityMatrixHandEquity>): List<EquityMatrixCell> {
            val handEvals = Static.ALL_HANDS.map { it.encodeToEval() }
            return Static.ALL_HAND_GROUPS.map { handsGroup ->
                val summary = handsGroup.hands.fold(Pair(0.0, 0L)) { acc: Pair<Double, Long>, hand: Hand ->
                    val evalValue = handEvals[hand.id]
                    val eq = equitys.find { it.hand == evalValue }

                    if (eq == null) {
                        acc
                    } else {
                        Pair(acc.first + eq.equity, acc.second + eq.sampleSize)
                    }
                }
                // Skipping groups with zero samples avoids a NaN average. Because of this, the
                // list can be shorter than the number of groups, and cellIndex carries the group
                // id.
                if (summary.second == 0L) null else EquityMatrixCell(handsGroup.id, summary.first / summary.second)
            }.filterNotNull()
        }
    }
}
