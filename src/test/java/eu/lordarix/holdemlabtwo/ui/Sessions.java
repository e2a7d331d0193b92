/*
 * Puts a fixed small session into a CurrentSession for the sharing tests. fill appends two players
 * and sets a three-card board on the session passed in, then returns that same object, so a call
 * can wrap a constructor or the app's current session.
 */
package eu.lordarix.holdemlabtwo.ui;

import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

/** A small session: an unnamed player holding two cards, a named one with a range, a flop. */
final class Sessions {
    private Sessions() {
    }

    static CurrentSession fill(CurrentSession session) {
        List<Card> cards = Static.Companion.getALL_CARDS();
        BitSet hands = new BitSet();
        // Sets bits 0 through 11, twelve bits, since the end index is exclusive.
        hands.set(0, 12);
        session.getPlayers().add(new Player(cards.get(51), cards.get(47), null, new HashMap<>(), new HashMap<>(), false,
                new Filter[]{new Filter(), new Filter(), new Filter()}, null, null));
        // The boolean is false for the two-card player and true for this range player, as
        // ViewerScreensTest's player passes range != null; "Villain" is the name the loading test
        // reads back.
        session.getPlayers().add(new Player(null, null, new Range(hands), new HashMap<>(), new HashMap<>(), true,
                new Filter[]{new Filter(), new Filter(), new Filter()}, "Villain", null));
        session.setTableCards(new TableCards(Arrays.asList(cards.get(0), cards.get(9), cards.get(22))));
        return session;
    }
}
