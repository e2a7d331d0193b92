/*
 * Bundles a required equity with an optional own equity and average profit.
 */
package eu.lordarix.holdemlabtwo.model.poker

data class CallEquityResult(val neededEquity: Float, val yourEquity: Float?, val avarageProfit: Float?)
