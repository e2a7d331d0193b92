/*
 * Pairs a list of equity results with one merged result.
 */
package com.example.calculationlib.model

data class EvalBestWorstResult(val results: List<EvalEquityResult>, val mergedResult: EvalEquityResult)
