/*
 * Holds one player's hands as Long values, with a range flag.
 */
package com.example.calculationlib.model

data class EvalPlayer(val evalHands: Array<Long>, val hasRange: Boolean)
