/*
 * Pairs two cards and ORs their Long values into one combined value.
 */
package com.example.calculationlib.model

data class EvalHand(val card1: EvalCard, val card2: EvalCard) {
    val long: Long = card1.long or card2.long
}
