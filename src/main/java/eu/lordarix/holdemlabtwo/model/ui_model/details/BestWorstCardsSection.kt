/*
 * Details section of cards paired with Double values; its type uses the companion's TYPE_BEST (0)
 * or TYPE_WORST (1).
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

import eu.lordarix.holdemlabtwo.model.poker.Card

/**
 * A plain class, so there is no copy and equality is by reference.
 */
class BestWorstCardsSection (
        val isLoading: Boolean = false,
        val cards: List<Pair<Card, Double>> = emptyList(),
        val clickedAction: () -> Unit,
        val title: String,
        val type: Int,
        val startingEquity: Double = 0.0
): DetailsSection {
    companion object{
        val TYPE_BEST = 0
        val TYPE_WORST = 1
    }
}
