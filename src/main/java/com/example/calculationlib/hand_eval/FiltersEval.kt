/*
 * Summarizes the table cards and hands the summary to a result creator chosen by street, away from
 * the calling thread. calculate wraps the entry in a Single on the computation scheduler.
 * getTableCardsStructure then counts ranks, classifies the pair pattern and picks the dominant
 * suit. The card count chooses the flop, turn or river creator. Work starts only on subscription,
 * and no state is kept between calls.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalFiltersEntry
import com.example.calculationlib.model.EvalTableCardsStructure

import eu.lordarix.holdemlabtwo.util.extensions.logd

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class FiltersEval {
    fun calculate(entry: EvalFiltersEntry): Single<EvalFilterResult> {
        logd("calculate: start")

        return Single.just(entry)
            .subscribeOn(Schedulers.computation())
            .map { getTableCardsStructure(it.tableCards) }
            .map {
                // Three cards go to the flop creator and four to the turn creator; any other
                // count, including five, goes to the river creator.
                when (it.cards.size) {
                    3 -> FiltersFlopResultCreator().createFiltersResult(it, entry.cardsLeftLong)
                    4 -> FiltersTurnResultCreator().createFiltersResult(it, entry.cardsLeftLong)
                    else -> FiltersRiverResultCreator().createFiltersResult(it, entry.cardsLeftLong)
                }
            }
    }

    private fun getTableCardsStructure(cards: Array<EvalCard>): EvalTableCardsStructure {
        // Indexed directly by card.rank and card.suit, so ranks must fall in 0..12 and suits in
        // 0..3.
        val ranksCount = ByteArray(13)
        val partialStructure = ByteArray(5)
        val possibleSuitCount = ByteArray(4)

        // Each card moves its rank from bucket n-1 to bucket n; a second king adds one to
        // partialStructure[2] and removes one from partialStructure[1].
        for (card in cards) {
            val rank = card.rank
            val suit = card.suit
            // partialStructure[n] holds how many ranks appear exactly n times
            partialStructure[(++ranksCount[rank]).toInt()]++
            if (ranksCount[rank] > 1) partialStructure[ranksCount[rank] - 1]--
            possibleSuitCount[suit]++
        }

        var bestCount = 0
        var bestSuit = 0
        // A suit replaces the current best only with a strictly higher count, so ties keep the
        // lower suit; counts under two leave bestCount 0 and bestSuit 0.
        for (i in 0..3) {
            when {
                possibleSuitCount[i] == 5.toByte() && bestCount <= 4 -> {
                    bestCount = 5
                    bestSuit = i
                }
                possibleSuitCount[i] == 4.toByte() && bestCount <= 3 -> {
                    bestCount = 4
                    bestSuit = i
                }
                possibleSuitCount[i] == 3.toByte() && bestCount <= 2 -> {
                    bestCount = 3
                    bestSuit = i
                }
                possibleSuitCount[i] == 2.toByte() && bestCount <= 1 -> {
                    bestCount = 2
                    bestSuit = i
                }
            }
        }

        // With bestSuit left at 0, cards of suit 0 are still counted here.
        val flushDelete = ByteArray(13)
        for (card in cards)
            if (card.suit == bestSuit) flushDelete[card.rank]++

        val rankStructure: Int
        // Checked top-down, so K K 7 7 7 gives partialStructure[3]=1 and partialStructure[2]=1,
        // which yields FULL_STRUCTURE.
        rankStructure = when {
            partialStructure[4] > 0 -> EvalTableCardsStructure.QUAD_STRUCTURE
            partialStructure[3] > 0 && partialStructure[2] > 0 -> EvalTableCardsStructure.FULL_STRUCTURE
            partialStructure[3] > 0 && partialStructure[2].toInt() == 0 -> EvalTableCardsStructure.TRIPS_STRUCTURE
            partialStructure[2].toInt() == 2 -> EvalTableCardsStructure.TWO_PAIRS_STRUCTURE
            partialStructure[2].toInt() == 1 -> EvalTableCardsStructure.PAIR_STRUCTURE

            else -> EvalTableCardsStructure.NO_PAIR_STRUCTURE
        }

        return EvalTableCardsStructure(cards, rankStructure, bestCount, bestSuit, ranksCount, flushDelete)
    }
}
