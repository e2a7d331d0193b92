/*
 * Keeps running totals for one hand: the summed equity shares and the number of samples the hand
 * was dealt in. merge adds another tally's totals to this one.
 */
package com.example.calculationlib.model

class EquityMatrixHandEquity(var hand: Long, var equity: Double = 0.0, var sampleSize: Long = 0L) {

    fun incSample() {
        ++sampleSize
    }

    fun incEquity(byValue: Double = 1.0) {
        equity += byValue
    }

    fun merge(second: EquityMatrixHandEquity) {
        equity += second.equity
        sampleSize += second.sampleSize
    }
}
