/*
 * Computes exact equity for several players by enumerating every board completion and every
 * non-overlapping combination of range hands. loopTableCards fills the board from the undealt
 * cards. loopPlayers then picks a hand for each range player in turn, while fixed-hand players
 * keep the hand preset at construction. eval scores each full deal with hand7Eval, and the higher
 * value wins. Wins, split ties and equity accumulate as raw sums next to sample, and range players
 * also feed a per-hand equityMatrix.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.hand_eval.HandEval.hand7Eval
import com.example.calculationlib.model.EquityMatrixHandEquity
import com.example.calculationlib.model.EvalEquityEntry
import com.example.calculationlib.model.EvalEquityResult
import com.example.calculationlib.model.EvalRawEquity

class EnumerationEval(
    val entry: EvalEquityEntry
) {
    val startTime = System.currentTimeMillis()

    val playersCount = entry.players.size
    var sample = 0L

    var equities = DoubleArray(playersCount)
    var wins = LongArray(playersCount)
    var ties = DoubleArray(playersCount)

    /**
     * Only range players get a row, with one entry per hand in evalHands order, so playersHandIds
     * indexes into it. Fixed-hand players get null.
     */
    val equityMatrix: Array<Array<EquityMatrixHandEquity>?> = Array(playersCount) { playerId ->
        return@Array if (entry.players[playerId].hasRange) {
            entry.players[playerId].evalHands.map {
                EquityMatrixHandEquity(it)
            }.toTypedArray()
        } else null
    }

    /**
     * Holds each range player's current index into evalHands. playersHands holds the current cards
     * and is preset here for fixed-hand players.
     */
    var playersHandIds = IntArray(playersCount)
    var playersHands = LongArray(playersCount).apply {
        entry.players.forEachIndexed { index, it ->
            if (!it.hasRange) {
                this[index] = it.evalHands[0]
            }
        }
    }

    val tableCardsCount = entry.evalTableCards.size
    var tableCardsCounter = tableCardsCount
    var tableCards = 0L
    var cardsLeft = 0L

    init {
        entry.evalTableCards.forEach {
            tableCards = tableCards or it
        }

        entry.cardsLeft.forEach {
            cardsLeft = cardsLeft or it
        }
    }

    var currentCardId = entry.startingCurrentCardId

    var bestPlayer = 0
    /**
     * Bit i is set when player i shares the best rank, so this Int mask holds at most 32 players.
     */
    var bestPlayers = 0
    var bestRank = 0
    var playersCounter = 0

    var tie = false
    var winningPlayersCount = 0

    var tempRank = 0

    fun calculate(): EvalEquityResult {
        loopTableCards()

        return EvalEquityResult(
            rawEqities = (0 until playersCount).map {
                EvalRawEquity(
                    equity = equities[it],
                    wins = wins[it],
                    ties = ties[it],
                    sampleSize = sample
                )
            }.toTypedArray(),
            equityMatrix = equityMatrix,
            forCardId = entry.forCardId,
            resultIsExact = true
        )
    }

    private fun loopTableCards() {
        when (tableCardsCounter) {
            5 -> {
                loopPlayers()
                return
            }
            else -> {
                // Each level adds a card after the previous level's card, so each board
                // combination is reached once. The card is removed from cardsLeft before the
                // recursive call and restored after it.
                for (cardIndex in currentCardId..entry.cardsLeft.size - 1) {
                    tableCards = tableCards or entry.cardsLeft[cardIndex]
                    cardsLeft = cardsLeft xor entry.cardsLeft[cardIndex]
                    tableCardsCounter++

                    currentCardId = cardIndex + 1

                    loopTableCards()

                    tableCardsCounter--

                    tableCards = tableCards xor entry.cardsLeft[cardIndex]
                    cardsLeft = cardsLeft or entry.cardsLeft[cardIndex]
                }
                return
            }
        }
    }

    private fun loopPlayers() {
        if (playersCounter == playersCount) {
            eval()
            return
        }

        if (entry.players[playersCounter].hasRange) {
            for (playerIndex in 0 until entry.players[playersCounter].evalHands.size) {
                // A range hand is usable only if all its cards are still in cardsLeft. Taking it
                // removes those cards, so later players cannot reuse them.
                if (entry.players[playersCounter].evalHands[playerIndex] == (cardsLeft and entry.players[playersCounter].evalHands[playerIndex])) {
                    playersHands[playersCounter] = entry.players[playersCounter].evalHands[playerIndex]
                    cardsLeft = cardsLeft xor playersHands[playersCounter]
                    playersHandIds[playersCounter] = playerIndex
                    playersCounter++

                    loopPlayers()

                    playersCounter--
                    cardsLeft = cardsLeft or playersHands[playersCounter]
                }
            }
        } else {
            // Fixed-hand players add no branching; the recursion simply moves on to the next
            // player.
            playersCounter++
            loopPlayers()
            playersCounter--
        }
    }

    private fun eval() {
        tie = false
        bestRank = 0

        for (i in 0 until playersCount) {
            if (entry.players[i].hasRange) {
                // Every range hand in the current deal counts one sample in its matrix entry,
                // whether it wins or loses.
                equityMatrix[i]!![playersHandIds[i]]!!.incSample()
            }
            tempRank = hand7Eval(playersHands[i] or tableCards)

            if (tempRank > bestRank) {
                tie = false
                bestPlayer = i
                bestRank = tempRank
            } else if (tempRank == bestRank) {
                if (tie) {
                    bestPlayers = bestPlayers or (1 shl i)
                    winningPlayersCount++
                } else {
                    tie = true
                    winningPlayersCount = 2
                    bestPlayers = (1 shl bestPlayer) or (1 shl i)
                }
            }
        }

        sample++

        if (tie) {
            for (i in 0 until playersCount) {
                if ((1 shl i) == (bestPlayers and (1 shl i))) {
                    // Each tied player gets 1/winningPlayersCount, added to both ties and
                    // equities, so a two-way split gives 0.5 each.
                    ties[i] = ties[i] + 1.0 / winningPlayersCount
                    equities[i] = equities[i] + 1.0 / winningPlayersCount
                    equityMatrix[i]?.let {
                        it[playersHandIds[i]]?.incEquity(1.0 / winningPlayersCount)
                    }
                }
            }
        } else {
            wins[bestPlayer]++
            equities[bestPlayer] += 1.0
            equityMatrix[bestPlayer]?.let {
                it[playersHandIds[bestPlayer]]?.incEquity()
            }
        }
    }
}
