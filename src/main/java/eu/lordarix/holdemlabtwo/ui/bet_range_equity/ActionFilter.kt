/*
 * Pairs an action id and filter with the range left after filtering.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity

import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.Range

data class ActionFilter(
        val actionId: Int,
        val filter: Filter,
        val afterFilterRange: Range
)
