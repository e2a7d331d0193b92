/*
 * Carries per-player raw equity totals, a per-hand equity matrix and flags, and derives averaged
 * equities from them.
 */
package com.example.calculationlib.model

data class EvalEquityResult(
    val rawEqities: Array<EvalRawEquity>,
    val equityMatrix: Array<Array<EquityMatrixHandEquity>?>,
    val forCardId: Int? = null,
    val resultIsExact: Boolean = false
) {
    /**
     * Built once, on first read; wins is converted to Double so that, for example, 3 wins over 4
     * samples gives 0.75.
     */
    val equities by lazy {
        rawEqities.map {
            EvalEquity(
                it.equity / it.sampleSize,
                it.wins.toDouble() / it.sampleSize,
                it.ties / it.sampleSize
            )
        }.toTypedArray()
    }
}
