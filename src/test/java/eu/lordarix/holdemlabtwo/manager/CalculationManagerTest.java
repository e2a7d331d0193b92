/*
 * Drives CalculationManager end to end. Text helpers turn cards such as "As" into Static.ALL_CARDS
 * entries and hand ids, wrap them into fixed-hand or range players and sessions, and
 * ModelExtensionsKt turns a session into the equity, chances-for or filter entry that each manager
 * call takes, with blockingGet waiting for the single result. The tests cover the exact and
 * sampled paths, filter names and members per slot, per-card and per-group equity, Monte Carlo
 * sample accounting, entry equality, and two small helpers.
 */
package eu.lordarix.holdemlabtwo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.calculationlib.hand_eval.MonteCarloEval;
import com.example.calculationlib.model.EquityMatrixHandEquity;
import com.example.calculationlib.model.EvalCard;
import com.example.calculationlib.model.EvalChancesForEntry;
import com.example.calculationlib.model.EvalChancesForResult;
import com.example.calculationlib.model.EvalEquityEntry;
import com.example.calculationlib.model.EvalEquityResult;
import com.example.calculationlib.model.EvalFilterResult;
import com.example.calculationlib.model.EvalPlayer;
import com.example.calculationlib.model.EvalTableCardsStructure;
import com.example.calculationlib.model.FiltersNames;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrix;
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrixCell;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Hand;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.util.extensions.ModelExtensionsKt;
import eu.lordarix.holdemlabtwo.util.extensions.NumbersExtensionsKt;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculationManagerTest {

    private final CalculationManager manager = new CalculationManager();

    private static List<Card> cards(String text) {
        List<Card> list = new ArrayList<>();
        // An empty board string gives an empty list, which is how the preflop sessions get no
        // table cards.
        if (text.isEmpty()) return list;
        for (String c : text.split(" ")) {
            // Static.ALL_CARDS uses the index rank*4+suit, unlike the suit*16+rank bit layout in
            // HandEvalTest; for example, "Kh" gives 11*4+1 = 45.
            list.add(Static.Companion.getALL_CARDS().get("23456789TJQKA".indexOf(c.charAt(0)) * 4 + "shcd".indexOf(c.charAt(1))));
        }
        return list;
    }

    /**
     * Searches all 1326 hands linearly for the one holding both cards, so the order of the two
     * cards in the text does not matter. Text naming no such pair throws.
     */
    private static int hand(String text) {
        List<Card> c = cards(text);
        for (Hand h : Static.Companion.getALL_HANDS()) {
            if (c.contains(h.getCard1()) && c.contains(h.getCard2())) return h.getId();
        }
        throw new IllegalArgumentException(text);
    }

    private static Player player(Card card1, Card card2, Range range) {
        Filter[] filters = new Filter[3];
        for (int i = 0; i < 3; i++) filters[i] = new Filter(new ArrayList<>(), new ArrayList<>());
        // The flag passed before the filters is true only when a range is given. Each player gets
        // three empty filters.
        return new Player(card1, card2, range, new HashMap<>(), new HashMap<>(), range != null, filters, null, null);
    }

    private static Player hands(String text) {
        List<Card> c = cards(text);
        // A fixed-hand player takes the first two cards of the text and no range.
        return player(c.get(0), c.get(1), null);
    }

    private static Player range(BitSet hands) {
        return player(null, null, new Range(hands));
    }

    private static BitSet handsOf(String... texts) {
        BitSet bits = new BitSet();
        for (String text : texts) bits.set(hand(text));
        return bits;
    }

    private static CurrentSession session(String board, Player... players) {
        CurrentSession session = new CurrentSession(new ArrayList<>(Arrays.asList(players)));
        session.setTableCards(new TableCards(cards(board)));
        return session;
    }

    /**
     * Builds the entry from the board alone, with no players, since filters classify every hand
     * against the table.
     */
    private EvalFilterResult filters(String board) {
        return manager.calculateFilters(ModelExtensionsKt.createEntry(new TableCards(cards(board)))).blockingGet();
    }

    @Test
    public void equityIsEnumeratedBelowTheLimitAndSampledAbove() {
        EvalEquityResult river = manager.calculateEquity(ModelExtensionsKt.getEquityEntry(
                session("2c 7d 9c Jd 3s", hands("As Ah"), hands("Ks Kh")), 3)).blockingGet();
        // On a full board nothing is left to deal, so aces over kings on this river count as
        // exact: the aces get equity 1 and the kings 0.
        assertTrue(river.getResultIsExact());
        assertEquals(1.0, river.getEquities()[0].getEquity(), 0);
        assertEquals(1.0, river.getEquities()[0].getWin(), 0);
        assertEquals(0.0, river.getEquities()[1].getEquity(), 0);

        // Preflop pieces split on the first board card still count every board once: C(48,5).
        EvalEquityResult preflop = manager.calculateEquity(ModelExtensionsKt.getEquityEntry(
                session("", hands("As Ah"), hands("Ks Kh")), 0)).blockingGet();
        assertTrue(preflop.getResultIsExact());
        assertEquals(1712304L, preflop.getRawEqities()[0].getSampleSize());
        // The two equities sum to 1 within rounding, so ties are split between the players and not
        // dropped.
        assertEquals(1.0, preflop.getEquities()[0].getEquity() + preflop.getEquities()[1].getEquity(), 1e-9);
        assertTrue(preflop.getEquities()[0].getEquity() > 0.8);

        // The all-selected range covers all 1326 hands.
        BitSet all = Static.Companion.getRANGE_ALL_SELECTED().getHands();
        EvalEquityResult sampled = manager.calculateEquity(ModelExtensionsKt.getEquityEntry(
                session("", range(all), range(all)), 0)).blockingGet();
        // Two full ranges push the work past the exact limit, so the result is sampled.
        assertFalse(sampled.getResultIsExact());
        // The two ranges are identical, so each side lands near one half, within a tolerance of
        // 0.02.
        assertEquals(0.5, sampled.getEquities()[0].getEquity(), 0.02);
        assertEquals(1.0, sampled.getEquities()[0].getEquity() + sampled.getEquities()[1].getEquity(), 1e-9);
    }

    @Test
    public void chancesForCountAMadeFlushOnBothPaths() {
        EvalChancesForResult exact = manager.calculateChancesFor(ModelExtensionsKt.getChancesForEntry(
                session("2h 7h 9h", hands("Ah Kh")), 0, 1)).blockingGet();
        assertTrue(exact.isResultExact());
        // Ah Kh on a three-card board leaves 47 unseen cards and two to come, which gives C(47,2)
        // = 47*46/2 = 1081 runouts.
        assertEquals(1081L, exact.getSampleSize());
        // Index 5 is the flush category, as in HandEval. Ah Kh already holds a heart flush here,
        // and two more cards cannot improve it to a full house or better, so every runout is a
        // flush and none is a pair.
        assertEquals(1.0, exact.getHandValues()[5], 0);
        assertEquals(0.0, exact.getHandValues()[1], 0);

        EvalChancesForResult sampled = manager.calculateChancesFor(ModelExtensionsKt.getChancesForEntry(
                session("2h 7h 9h", range(handsOf("Ah Kh", "Ah Qh"))), 0, 1)).blockingGet();
        assertFalse(sampled.isResultExact());
        assertEquals(1.0, sampled.getHandValues()[5], 0);
    }

    @Test
    public void filtersNameMadeHandsAndDrawsOnEachStreet() {
        EvalFilterResult flop = filters("Kh 8h 3h");
        // The test reads the name at a slot before checking which hands fall in it. On a
        // three-heart flop, Ah with one heart reaches the nut flush draw.
        assertEquals(FiltersNames.FLUSHDRAW_NUT, flop.getDrawNames()[0]);
        assertTrue(flop.getDrawsRanges()[0].get(hand("Ah 5s")));
        assertFalse(flop.getDrawsRanges()[0].get(hand("Qh 5s")));
        // Qh 5s, with a lower single heart, goes to draw slot 1 instead of the nut slot.
        assertTrue(flop.getDrawsRanges()[1].get(hand("Qh 5s")));
        assertEquals(FiltersNames.FLUSH, flop.getReadiesNames()[2]);
        assertTrue(flop.getReadiesRanges()[2].get(hand("Ah 5h")));
        // Kc 5h holds only one heart, so with three board hearts it has four of a suit and no made
        // flush.
        assertFalse(flop.getReadiesRanges()[2].get(hand("Kc 5h")));

        EvalFilterResult turn = filters("Kh 8h 3s 2d");
        assertEquals(FiltersNames.FLUSHDRAW, turn.getDrawNames()[0]);
        // On a turn with two board hearts, Ah 5h needs one more heart and sits in the flush draw
        // slot.
        assertTrue(turn.getDrawsRanges()[0].get(hand("Ah 5h")));

        EvalFilterResult river = filters("2c 7d 9c Jd 3s");
        assertEquals(FiltersNames.STRAIGHT, river.getReadiesNames()[3]);
        // Ts 8s joins the board's 7, 9 and J into a 7 to J straight.
        assertTrue(river.getReadiesRanges()[3].get(hand("Ts 8s")));
        assertEquals(4, turn.getNumberOfTableCards());
    }

    @Test
    public void bestCardOnTheTurnIsTheOneThatWins() {
        EvalEquityEntry entry = ModelExtensionsKt.getEquityEntry(
                session("2c 7d 9c Jd", hands("As Ah"), hands("Ks Kh")), 2);
        manager.calculateEquity(entry).blockingGet();
        List<EvalEquityResult> results = manager.getBestWorstCards(entry).blockingGet().getResults();
        // A turn board and four hole cards leave 52-4-4 = 44 river cards, one result each, as with
        // getEquityMatrix below; calculateEquity runs first on the same entry.
        assertEquals(44, results.size());
        for (EvalEquityResult result : results) {
            // Rank 11 is the king, since Static builds each card's rank as id/4. A king river
            // gives the kings trips over the aces, and every other card leaves the aces ahead.
            boolean king = Static.Companion.getALL_CARDS().get(result.getForCardId()).getRank() == 11;
            assertEquals(king ? 1.0 : 0.0, result.getEquities()[1].getEquity(), 0);
        }
    }

    @Test
    public void equityMatrixGivesEachHandGroupItsEquity() {
        EvalEquityEntry entry = ModelExtensionsKt.getEquityEntry(
                session("2c 7d 9c Jd 3s", hands("As Ah"), range(handsOf("Kc Kd", "Ks Kh", "9s 9h"))), 3);
        manager.calculateEquity(entry).blockingGet();
        EquityMatrix[] matrices = manager.getEquityMatrix(entry).blockingGet();
        // Only a range player gets a matrix; the fixed-hand player gets null.
        assertNull(matrices[0]);
        assertNotNull(matrices[1]);
        // Kc Kd and Ks Kh share the KK cell, and 9s 9h fills the 99 cell, which makes two cells.
        assertEquals(2, matrices[1].getMatrix().size());
        for (EquityMatrixCell cell : matrices[1].getMatrix()) {
            // In the grid row*13+column with aces first, KK sits at row and column 1, giving 14,
            // and 99 at row and column 5, giving 70. 99 makes trips on the 9c and wins, while KK
            // loses to the aces.
            assertEquals(cell.getCellIndex() == 70 ? 1.0 : 0.0, cell.getEquity(), 0);
            assertTrue(cell.getCellIndex() == 70 || cell.getCellIndex() == 14);
        }
    }

    @Test
    public void chancesForCountARoyalFlush() {
        EvalChancesForResult exact = manager.calculateChancesFor(ModelExtensionsKt.getChancesForEntry(
                session("Qh Jh Th", hands("Ah Kh")), 0, 1)).blockingGet();
        // Ah Kh on Qh Jh Th already holds a royal flush, so category 9 takes every runout on both
        // the exact and the sampled path.
        assertEquals(1.0, exact.getHandValues()[9], 0);
        EvalChancesForResult sampled = manager.calculateChancesFor(ModelExtensionsKt.getChancesForEntry(
                session("Qh Jh Th", range(handsOf("Ah Kh"))), 0, 1)).blockingGet();
        assertEquals(1.0, sampled.getHandValues()[9], 0);
    }

    @Test
    public void filterSlipsOnNutDrawsAndBoardStraights() {
        // The pair's second card holds the suit.
        assertTrue(filters("Ah Kh Qh").getDrawsRanges()[0].get(hand("Js Jh")));
        // Two-tone flop: the backdoor nut is counted in hearts, where the ace is gone.
        EvalFilterResult twoTone = filters("Ah 8h 3s");
        assertEquals(FiltersNames.BACKDOOR_1CARD_NUT, twoTone.getDrawNames()[5]);
        // With Ah on the board, Kh is the highest heart left, so Kh 7c counts as the backdoor nut.
        assertTrue(twoTone.getDrawsRanges()[5].get(hand("Kh 7c")));
        // The board alone makes the straight with a 4 or a 9: no hand gets an OESD from it.
        EvalFilterResult turn = filters("5s 6h 7c 8d");
        assertEquals(FiltersNames.OESD, turn.getDrawNames()[1]);
        assertFalse(turn.getDrawsRanges()[1].get(hand("Kc 2d")));
    }

    @Test
    public void monteCarloCountsOnlyDealtSamplesPerHand() {
        // Five combos that share aces and kings, dealt to three players, so many deals clash and
        // only some hands are dealt in each sample.
        BitSet acesAndKings = handsOf("As Ah", "As Kc", "Ah Kd", "Ac Ad", "Kc Kd");
        EvalEquityEntry entry = ModelExtensionsKt.getEquityEntry(
                session("", range(acesAndKings), range(acesAndKings), range(acesAndKings)), 0);
        EvalEquityResult result = new MonteCarloEval().calculate(entry, 20000);
        for (int p = 0; p < 3; p++) {
            long counted = 0;
            for (EquityMatrixHandEquity hand : result.getEquityMatrix()[p]) counted += hand.getSampleSize();
            // The per-hand sample sizes must add up to the player's total, so a sample counts only
            // for a hand that was actually dealt in it.
            assertEquals(result.getRawEqities()[p].getSampleSize(), counted);
        }
    }

    @Test
    public void equalEntriesBuiltApartHashAlike() {
        CurrentSession session = session("As Kd 7c", range(handsOf("Qs Qh", "Js Jh", "Ts Th")), range(handsOf("2s 2h", "3s 3h")));
        EvalEquityEntry first = ModelExtensionsKt.getEquityEntry(session, 1);
        EvalEquityEntry second = ModelExtensionsKt.getEquityEntry(session, 1);
        // Two entries built separately from one session must be equal and hash alike, so they can
        // serve as matching keys.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());

        EvalChancesForEntry chances = ModelExtensionsKt.getChancesForEntry(session, 0, 1);
        // The array is cloned before reversing, so the entry built from the session keeps its own
        // order.
        Long[] hands = chances.getPlayer().getEvalHands().clone();
        Collections.reverse(Arrays.asList(hands));
        EvalChancesForEntry reordered = new EvalChancesForEntry(new EvalPlayer(hands, true), chances.getTableCards(),
                chances.getCardsLeft(), 1);
        // Reversing the hands still gives an equal entry with the same hash, so equality ignores
        // the order of the hands.
        assertEquals(chances, reordered);
        assertEquals(chances.hashCode(), reordered.hashCode());
    }

    @Test
    public void aBoardGroupGivesItsHighestRank() {
        byte[] ranks = new byte[13];
        // The counts per rank are a pair of fives (rank 3), a pair of jacks (rank 9) and one ace
        // (rank 12).
        ranks[3] = 2;
        ranks[9] = 2;
        ranks[12] = 1;
        EvalTableCardsStructure twoPairs = new EvalTableCardsStructure(new EvalCard[0], EvalTableCardsStructure.Companion.getTWO_PAIRS_STRUCTURE(),
                0, 0, ranks, new byte[13]);
        // Group 2 means ranks held twice, and the highest of them is the jack, rank 9; the single
        // ace does not count.
        assertEquals(9, twoPairs.getHighestRankFromGroup(2));
    }

    @Test
    public void choosingNoneOfTheCardsIsOneWay() {
        // factorial(0) must be 1, so that choosing all or none of the cards counts as one way.
        assertEquals(BigInteger.ONE, NumbersExtensionsKt.factorial(0));
    }
}
