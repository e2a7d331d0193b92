/*
 * Merges two equity results by adding per-entry raw totals and adding the second hand-by-hand
 * matrix into the first.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import com.example.calculationlib.model.EquityMatrixHandEquity
import com.example.calculationlib.model.EvalEquityResult
import com.example.calculationlib.model.EvalRawEquity

infix fun EvalEquityResult.mergeWith(second: EvalEquityResult) : EvalEquityResult {
    // Entries are paired by index, so the second result needs at least as many raw equities as the
    // receiver.
    val mergeRawEquities = rawEqities.mapIndexed { index, rawEquity ->
        EvalRawEquity(
                equity = rawEquity.equity + second.rawEqities[index].equity,
                wins = rawEquity.wins + second.rawEqities[index].wins,
                ties = rawEquity.ties + second.rawEqities[index].ties,
                sampleSize = rawEquity.sampleSize + second.rawEqities[index].sampleSize
        )
    }.toTypedArray()

    var handA = 0
    second.equityMatrix.forEach { innerArray: Array<EquityMatrixHandEquity>? ->
        if(innerArray != null) {
            // The receiver's matrix is changed in place. A missing row takes the second's array by
            // reference, so later merges change both results.
            if (equityMatrix[handA] == null) equityMatrix[handA] = innerArray
            else innerArray.forEachIndexed { handB, data ->
                equityMatrix[handA]!![handB].sampleSize += data.sampleSize
                equityMatrix[handA]!![handB].equity += data.equity
            }
        }
        // handA moves forward for null rows too, so row indexes stay matched.
        handA++
    }

    return EvalEquityResult( mergeRawEquities, equityMatrix )
}
