/*
 * Carries an equity figure together with its win count, ties and sample size.
 */
package com.example.calculationlib.model

data class EvalRawEquity(
    val equity: Double,
    val wins: Long,
    val ties: Double,
    val sampleSize: Long,
)
