/*
 * Result of a chance calculation: a sample count, per-hand values, the player id and an exactness
 * flag.
 */
package com.example.calculationlib.model

class EvalChancesForResult(
    val sampleSize: Long,
    val handValues: Array<Double>,
    val playerId: Int,
    val isResultExact: Boolean
)
