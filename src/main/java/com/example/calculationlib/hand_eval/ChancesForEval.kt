/*
 * Counts, for one player, how often each hand category occurs over every possible completion of
 * the board. Cards are Long bit masks merged with or. The constructor folds the known board and
 * the undealt cards into tableCards and cardsLeft. calculate recurses through
 * startFromLoopingTableCards until the board holds five cards, and nextLoopPlayerRange then scores
 * each fitting player hand. The recursion changes shared fields and restores them after each
 * branch, and nothing resets sample or handsValuesArray, so a second calculate adds to the first
 * call's counts.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.hand_eval.HandEval.hand7Eval
import com.example.calculationlib.hand_eval.HandEval.rankToByteTable
import com.example.calculationlib.model.EvalChancesForEntry
import com.example.calculationlib.model.EvalChancesForResult
import eu.lordarix.holdemlabtwo.util.extensions.logd

class ChancesForEval(chancesForEntry: EvalChancesForEntry) {

    private val entry = chancesForEntry
    private val player = chancesForEntry.player
    val startTime = System.currentTimeMillis()

    val tableCardsCount = chancesForEntry.tableCards.size
    var tableCardsCounter = tableCardsCount
    var tableCards = 0L

    var currentCardId = 0

    var cardsLeft = 0L
    var sample = 0L

    /**
     * Holds one counter per hand category, indexed by the first byte of the rank table, so that
     * byte must be in 0..9.
     */
    var handsValuesArray = DoubleArray(10) { 0.0 }

    var tempRank = byteArrayOf()

    var playerHand = 0L

    init {
        for (card in chancesForEntry.tableCards) {
            tableCards = tableCards or card
        }
        for (card in entry.cardsLeft) {
            cardsLeft = cardsLeft or card
        }
    }

    fun calculate(): EvalChancesForResult {
        startFromLoopingTableCards()
        return createResult()
    }

    private fun createResult(): EvalChancesForResult {
        logd(this, "Chances for with sample=$sample calculated in ${System.currentTimeMillis() - startTime}ms")
        return EvalChancesForResult(
            sample,
            handsValuesArray.toList().map { it / sample }.toTypedArray(),
            entry.playerId,
            true
        )
    }

    private fun evaluateHand() {
        tempRank = rankToByteTable(hand7Eval(tableCards or playerHand))
        sample++
        handsValuesArray[tempRank[0].toInt()] += 1.0
    }

    private fun startFromLoopingTableCards() {
        when (tableCardsCounter) {
            5 -> {
                nextLoopPlayerRange()
                return
            }

            else -> {
                // Starting at currentCardId reaches each board combination once rather than in
                // every order. With 3 table cards and 45 undealt cards, this visits C(45,2)=990
                // turn and river pairs.
                for (cardIndex in currentCardId..entry.cardsLeft.size - 1) {
                    tableCards = tableCards or entry.cardsLeft[cardIndex]
                    // xor removes a card known to be in cardsLeft, and the lines after the
                    // recursive call undo both changes.
                    cardsLeft = cardsLeft xor entry.cardsLeft[cardIndex]

                    tableCardsCounter++

                    currentCardId = cardIndex + 1

                    startFromLoopingTableCards()

                    tableCardsCounter--

                    tableCards = tableCards xor entry.cardsLeft[cardIndex]
                    cardsLeft = cardsLeft or entry.cardsLeft[cardIndex]
                }
                return
            }
        }
    }

    private fun nextLoopPlayerRange() {
        if (player.hasRange) {
            for (i in 0..player.evalHands.size - 1) {
                // A range hand is used only when all its bits are still in cardsLeft, meaning it
                // shares no card with the board.
                if (player.evalHands[i] == (cardsLeft and player.evalHands[i])) {
                    playerHand = player.evalHands[i]
                    cardsLeft = cardsLeft xor playerHand
                    evaluateHand()
                    cardsLeft = cardsLeft or playerHand
                }
            }
        } else {
            playerHand = player.evalHands[0]
            evaluateHand()
        }
        return
    }
}
