/*
 * Groups bit sets of ready and drawing ranges with their names and the table card count.
 */
package com.example.calculationlib.model

import java.util.BitSet

data class EvalFilterResult(
    val readiesRanges: Array<BitSet>,
    val drawsRanges: Array<BitSet>,
    var readiesNames: Array<String>,
    var drawNames: Array<String>,
    var numberOfTableCards: Int
)
