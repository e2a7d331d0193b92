/*
 * Drives the card picker screen through real touches on its spades tab and its toolbar menu. It
 * then reads the picked cards from the CardsView and the result the screen sets when it finishes.
 * Each test builds the screen with start, which fills the launch intent with an empty starting
 * selection, a screen type, player id 1 and a 52-entry array of cards already taken. The helpers
 * tapSpade, menu and selected then act on the activity that start stored. The tests cover the
 * player, board and dead-card types and a restore from saved state.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.ui.select_cards.SelectCardsActivity;
import eu.lordarix.holdemlabtwo.ui.widget.CardsView;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectCardsActivityTest {

    // Card id = rank * 4 + suit; the spades tab lists A, K, Q, J... from position 0.
    private static final int AS = 48, KS = 44, QS = 40;

    private SelectCardsActivity activity;
    private ActivityController<SelectCardsActivity> controller;

    /**
     * The empty list is cast to Serializable so putExtra picks the Serializable overload; used[id]
     * is true for each card the screen must refuse.
     */
    private static Intent intent(int type, boolean[] used) {
        return new Intent(RuntimeEnvironment.getApplication(), SelectCardsActivity.class)
                .putExtra("arg.evalCards", (Serializable) new ArrayList<Integer>())
                .putExtra("arg.type", type)
                .putExtra("arg.playerId", 1)
                .putExtra("arg.usedCards", used);
    }

    private void start(int type, boolean[] used) {
        // setup runs create, start and resume and makes the window visible; idling afterwards runs
        // work the screen posted, such as fragment and list setup, before any tap.
        controller = Robolectric.buildActivity(SelectCardsActivity.class, intent(type, used)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a card of the spades tab as a finger would. */
    private void tapSpade(int position) {
        // Takes the first fragment as the spades tab, so this only works while that tab comes
        // first; findViewHolderForAdapterPosition gives null, and the next line then throws, when
        // the row at that position is not bound.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0)
                .requireView().findViewById(R.id.lCardsFragmentList);
        View card = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lViewholderSelectCard);
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (5, 5) inside the card go through dispatchTouchEvent, so the
        // view's own touch handling turns them into a click.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A view posts its click when the finger lifts, so the looper must idle before the
        // selection changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean menu(int id) {
        // Returns what handling the item reported; the tests read false from accept as the
        // selection being refused and the screen staying open.
        boolean done = ((Toolbar) activity.findViewById(R.id.lSelectCardsToolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    private int selected() {
        return ((CardsView) activity.findViewById(R.id.lSelectCardsCardsView)).getMSelectedCards().size();
    }

    /**
     * With the king of spades marked used, the tap on row 1 is ignored and the count stays at one.
     * Accept refuses a single card, and a fourth tap after two picks is dropped. The result lists
     * ids in the order they were picked, 48 then 40, and echoes player id 1 from the intent.
     */
    @Test
    public void playerTakesTwoFreeCardsAndGetsThemBack() {
        boolean[] used = new boolean[52];
        used[KS] = true;
        start(SelectCardsActivity.TYPE_PLAYER, used);
        tapSpade(0);
        tapSpade(1); // taken by another player
        assertEquals(1, selected());
        assertFalse(menu(R.id.menuitem_accept)); // one card is not a hand
        assertFalse(activity.isFinishing());
        tapSpade(2);
        tapSpade(3); // a third card does not fit
        assertEquals(2, selected());
        assertTrue(menu(R.id.menuitem_accept));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(AS, QS), result.getIntegerArrayListExtra("result.evalCards"));
        assertEquals(1, result.getIntExtra("result.playerId", -1));
    }

    @Test
    public void aRestoredScreenKeepsThePickedCardAndGoesOnPicking() {
        start(SelectCardsActivity.TYPE_PLAYER, new boolean[52]);
        tapSpade(0);
        Bundle saved = new Bundle();
        // Pausing before saveInstanceState follows the order the platform uses; the bundle holds
        // the one card picked so far.
        controller.pause().saveInstanceState(saved);
        // restored from its saved state alone, as after the process was stopped
        activity = Robolectric.buildActivity(SelectCardsActivity.class, intent(SelectCardsActivity.TYPE_PLAYER, new boolean[52]))
                .setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new activity got a fresh intent with an empty selection, so the card counted here
        // can only come from the bundle.
        assertEquals(1, selected());
        tapSpade(1);
        assertTrue(menu(R.id.menuitem_accept));
        // The restored ace comes first and the king tapped after the restore comes second, 48 then
        // 44.
        assertEquals(Arrays.asList(AS, KS), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("result.evalCards"));
    }

    @Test
    public void randomSkipsUsedCardsAndClearEmpties() {
        boolean[] used = new boolean[52];
        Arrays.fill(used, true);
        used[3] = used[7] = false; // only the deuce and trey of diamonds are free
        start(SelectCardsActivity.TYPE_PLAYER, used);
        // With every card used but ids 3 and 7, random can only deal those two, so a count of two
        // shows it passed over each used card.
        menu(R.id.menuitem_random);
        assertEquals(2, selected());
        menu(R.id.menuitem_clear);
        assertEquals(0, selected());
        // Back after clear returns RESULT_CANCELED and closes the screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * A board refuses a lone card, random first fills three cards, and after three more presses
     * the count is five and accept passes. A dead-card screen stops taking cards at five and
     * accepts five.
     */
    @Test
    public void boardTakesNoneOrThreeToFiveAndDeadCardsUpToFive() {
        start(SelectCardsActivity.TYPE_TABLE, new boolean[52]);
        tapSpade(0);
        assertFalse(menu(R.id.menuitem_accept));
        menu(R.id.menuitem_random); // fills the flop
        assertEquals(3, selected());
        menu(R.id.menuitem_random);
        menu(R.id.menuitem_random);
        menu(R.id.menuitem_random); // a full board is dealt again
        assertEquals(5, selected());
        assertTrue(menu(R.id.menuitem_accept));
        assertEquals(5, shadowOf(activity).getResultIntent().getIntegerArrayListExtra("result.evalCards").size());
        // A board result carries no player id, unlike the player result in the first test.
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("result.playerId"));

        // start replaces controller and activity; the table screen is left open and unused.
        start(SelectCardsActivity.TYPE_DEAD_CARDS, new boolean[52]);
        // Taps rows 0 to 6; the last two find the selection already full.
        for (int i = 0; i < 7; i++) tapSpade(i);
        assertEquals(5, selected());
        assertTrue(menu(R.id.menuitem_accept));
    }
}
