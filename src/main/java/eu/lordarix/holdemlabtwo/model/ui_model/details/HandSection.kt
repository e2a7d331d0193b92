/*
 * Details section showing two cards, with a callback for editing the hand.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

import eu.lordarix.holdemlabtwo.model.poker.Card

data class HandSection(val card1: Card, val card2: Card, val onEditHand: () -> Unit): DetailsSection
