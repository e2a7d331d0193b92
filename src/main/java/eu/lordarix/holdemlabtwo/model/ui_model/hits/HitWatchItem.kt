/*
 * Wraps one HitItemRange; equality and copying follow the wrapped item.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.hits

data class HitWatchItem(val hitItemRange: HitItemRange)
