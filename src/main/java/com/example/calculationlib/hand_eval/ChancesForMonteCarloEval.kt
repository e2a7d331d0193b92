/*
 * Estimates the same per-category hand frequencies by random sampling instead of by enumeration.
 * Each of the sample iterations picks a random hand from the player's range. It then draws random
 * cards to fill the board to five, redrawing any pick that overlaps cards already used. Finally it
 * evaluates the seven-card hand and counts its category. The result passes false where the
 * exhaustive version passes true.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.hand_eval.HandEval.hand7Eval
import com.example.calculationlib.hand_eval.HandEval.rankToByteTable
import com.example.calculationlib.model.EvalChancesForEntry
import com.example.calculationlib.model.EvalChancesForResult
import eu.lordarix.holdemlabtwo.util.extensions.logd
import java.util.Random

class ChancesForMonteCarloEval {

    fun calculate(entry: EvalChancesForEntry, sample: Long): EvalChancesForResult {
        val startTime = System.currentTimeMillis()
        val randomLib = Random()
        val handsValuesArray = DoubleArray(10) { 0.0 }

        val player = entry.player
        var playerHand: Long
        val tableCardsCount = entry.tableCards.size
        var tableCards = 0L
        var cardsLeft = 0L
        for (card in entry.tableCards) {
            tableCards = tableCards or card
        }

        for (card in entry.cardsLeft) {
            cardsLeft = cardsLeft or card
        }

        for (i in 1..sample) {
            // Draw player hands until one does not collide with the known cards
            do {
                playerHand = player.evalHands[randomLib.nextInt(player.evalHands.size)]
            } while ((playerHand and cardsLeft) != playerHand)

            // Per-iteration copies keep the cards drawn in one sample out of the next.
            var currentCardsLeft = cardsLeft xor playerHand
            var currentTableCards = tableCards
            // Draws 5 - tableCardsCount cards: with 3 table cards, j runs over 3..4, so the turn
            // and river are drawn.
            for (j in tableCardsCount..4) {
                var cardDraw: Long
                do {
                    // This rejection loop ends only once it draws an undealt card that has not yet
                    // been drawn, so enough free cards must exist.
                    cardDraw = entry.cardsLeft[randomLib.nextInt(entry.cardsLeft.size)]
                } while ((cardDraw and currentCardsLeft) != cardDraw)

                currentTableCards = currentTableCards or cardDraw
                currentCardsLeft = currentCardsLeft xor cardDraw
            }

            val tempRank = rankToByteTable(hand7Eval(currentTableCards or playerHand))
            handsValuesArray[tempRank[0].toInt()] += 1.0
        }
        logd(
            this,
            "Monte Carlo Chances For with sample=$sample calculated in ${System.currentTimeMillis() - startTime}ms"
        )
        return EvalChancesForResult(
            sample,
            handsValuesArray.toList().map { it / sample }.toTypedArray(),
            entry.playerId,
            false
        )
    }

}
