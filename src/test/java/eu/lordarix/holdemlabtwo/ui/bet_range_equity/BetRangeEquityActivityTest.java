/*
 * Drives the bet range equity screen through Robolectric the way a user would. Each test builds a
 * session with a range villain and a hero hand, launches the activity with the intent extras the
 * screen reads, and steps through its form fragments by typing values and pressing the floating
 * button. Villain action ranges are answered through a real SelectRangeActivity preflop, or with a
 * hand-made Filter returned to the HitsActivity request on the flop. Each answer is wrapped in
 * pause/stop and restart/resume. Equity is computed off the main thread, so results are polled
 * while the main looper is drained. A third test checks that a recreated actions form shows the
 * state it was given last.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeFormViewState;
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeRowViewState;
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionType;
import eu.lordarix.holdemlabtwo.ui.form.ActionRangesFormFragment;
import eu.lordarix.holdemlabtwo.ui.form.SelectHandFragment;
import eu.lordarix.holdemlabtwo.ui.hits.HitsActivity;
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity;
import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView;
import eu.lordarix.holdemlabtwo.util.extensions.ModelExtensionsKt;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BetRangeEquityActivityTest {

    /**
     * Hand group ids into ALL_HAND_GROUPS. Each is n*13+n (14 = 1*13+1, 28 = 2*13+2, 42 = 3*13+3),
     * so in the 13-cell rows that answerWithSelectRange clicks, they lie on the diagonal at rows
     * 1, 2 and 3.
     */
    private static final int KK = 14, QQ = 28, JJ = 42;

    /**
     * Cards are looked up by rank*4+suit, so card(12, 1) is ALL_CARDS index 49.
     */
    private static Card card(int rank, int suit) {
        return Static.Companion.getALL_CARDS().get(rank * 4 + suit);
    }

    /**
     * ORs the bit sets of the given hand groups into one set. No ids give an empty BitSet, and a
     * repeated id changes nothing.
     */
    private static BitSet groups(int... ids) {
        BitSet bits = new BitSet();
        for (int id : ids) bits.or(Static.Companion.getALL_HAND_GROUPS()[id].getBitsValue());
        return bits;
    }

    /**
     * Each player gets three empty filters. The flag passed after the two maps is true only when a
     * range is given.
     */
    private static Player player(Card c1, Card c2, Range range) {
        Filter[] filters = new Filter[3];
        for (int i = 0; i < 3; i++) filters[i] = new Filter(new ArrayList<>(), new ArrayList<>());
        return new Player(c1, c2, range, new HashMap<>(), new HashMap<>(), range != null, filters, null, null);
    }

    /**
     * Sleeps in 20 ms steps and drains the main looper each time, so results posted from
     * background work reach the views. Fails with "timed out" after 60 seconds.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The extras as DetailsPresenter sends them for the villain, the first (range) player. */
    private static ActivityController<BetRangeEquityActivity> open(List<Card> board) {
        // Player 0 is the villain holding the KK, QQ and JJ groups. Player 1 is the hero holding
        // the two rank 12 cards, the pair the first test calls AA.
        CurrentSession session = new CurrentSession(new ArrayList<>(List.of(
                player(null, null, new Range(groups(KK, QQ, JJ))), player(card(12, 0), card(12, 1), null))));
        // A bare activity, used only to resolve the player name string.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        int[] indexes = ModelExtensionsKt.getPlayersWithHandsIndexes(session);
        String[] names = new String[indexes.length];
        // One name per index from getPlayersWithHandsIndexes, formatted with that index. The first
        // test expects the hero's row to read the name formatted with 2.
        for (int i = 0; i < names.length; i++) names[i] = context.getString(R.string.player_name, indexes[i]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetRangeEquityActivity.class)
                .putExtra("arg.bet.range.hands", ModelExtensionsKt.getAvailablePlayersHands(session))
                .putExtra("arg.bet.range.players.names", names)
                .putExtra("arg.bet.range.tablecards", new TableCards(board))
                .putExtra("arg.bet.range.range", session.getPlayers().get(0).getRange());
        // setup runs create, start and resume, so the first form step is in place when this
        // returns.
        return Robolectric.buildActivity(BetRangeEquityActivity.class, intent).setup();
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns the fragment now in
     * the form container.
     */
    private static Fragment step(BetRangeEquityActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.lActivityFormContentContainer);
    }

    /**
     * Types into the current step's field and presses the floating button to move on.
     */
    private static void enter(BetRangeEquityActivity a, String value) {
        ((EditText) step(a).getView().findViewById(R.id.lEnterValueEditText)).setText(value);
        a.findViewById(R.id.lActivityFormFab).performClick();
    }

    /**
     * Reads the value text of the index-th result row. The cast fails if that child is not a
     * ResultRowView.
     */
    private static String row(BetRangeEquityActivity a, int index) {
        ViewGroup rows = step(a).getView().findViewById(R.id.lBetRangeResultResultRowsContainer);
        return ((ResultRowView) rows.getChildAt(index)).getValueString();
    }

    /** Answers a request for a villain's action range through the select range screen itself. */
    private static void answerWithSelectRange(ActivityController<BetRangeEquityActivity> c, int group) {
        // Takes the request the screen started for a result and runs a real SelectRangeActivity on
        // that intent. It then picks one cell, accepts, and hands the accepted result back to the
        // screen.
        ShadowActivity shadow = shadowOf(c.get());
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        SelectRangeActivity select = Robolectric.buildActivity(SelectRangeActivity.class, request.intent).setup().get();
        ((ViewGroup) select.getRangeView().getChildAt(group / 13)).getChildAt(group % 13).performClick();
        shadowOf(select).clickMenuItem(R.id.menuitem_accept);
        // Pausing and stopping before the result, then restarting after it, puts the screen
        // through the lifecycle it sees while the other screen covers it.
        c.pause().stop();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        c.restart().resume();
    }

    @Test
    public void heroHandAgainstASplitPreflopRangeGivesEquityAndProfitAndRowsGoBack() throws InterruptedException {
        // An empty board means preflop.
        ActivityController<BetRangeEquityActivity> c = open(List.of());
        BetRangeEquityActivity a = c.get();
        ViewGroup hands = step(a).getView().findViewById(R.id.lSelectHandFormContainer);
        // The name is the second child of the first child of the first hand row.
        TextView name = (TextView) ((ViewGroup) ((ViewGroup) hands.getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals(a.getString(R.string.player_name, 2), name.getText().toString());
        hands.getChildAt(0).performClick();
        enter(a, "100");
        enter(a, "50");
        step(a).getView().findViewById(R.id.lEnterValueSkipButton).performClick();

        // On an empty board each action row asks SelectRangeActivity for its range: call with KK,
        // fold with QQ.
        step(a).getView().findViewById(R.id.lActionRangesFormCallRange).performClick();
        answerWithSelectRange(c, KK);
        step(a).getView().findViewById(R.id.lActionRangesFormFoldRange).performClick();
        answerWithSelectRange(c, QQ);
        a.findViewById(R.id.lActivityFormFab).performClick();       // raise is the rest: JJ

        // Equity is computed asynchronously, so the first row is polled until it shows a
        // percentage.
        waitUntil(() -> row(a, 0).endsWith("%"));
        // Commas are turned into dots so the value parses whichever decimal sign the locale uses.
        float equity = Float.parseFloat(row(a, 0).replace("%", "").replace(',', '.')) / 100f;
        assertTrue(equity > 0.75f && equity < 0.9f);                  // AA against KK
        // Each group has 6 combos, so each action weighs one third. A fold (QQ) wins 100, a call
        // (KK) gives 100 times equity minus 50 times the losing share, and a raise (JJ) costs 50.
        // With equity 0.82 this is (100 + 82 - 9 - 50) / 3 = 41.
        float profit = (100f + (100f * equity - (1 - equity) * 50f) - 50f) / 3f;
        // The row shows a whole number, hence a tolerance just over 1.
        assertEquals(profit, Integer.parseInt(row(a, 1)), 1.01f);

        // Clicking the hero hand row of the result goes back to the hand step.
        step(a).getView().findViewById(R.id.lBetRangeResultHeroHandContainer).performClick();
        assertTrue(step(a) instanceof SelectHandFragment);
    }

    @Test
    public void aBluffOnTheFlopSplitsTheRangeWithHitsAndNeedsItsFoldEquity() {
        // Three board cards (indexes 2, 23 and 29) put the screen on the flop.
        ActivityController<BetRangeEquityActivity> c = open(List.of(card(0, 2), card(5, 3), card(7, 1)));
        BetRangeEquityActivity a = c.get();
        // Chooses a bluff instead of a hero hand.
        step(a).getView().findViewById(R.id.lSelectHandFormBluff).performClick();
        enter(a, "100");
        enter(a, "50");                                              // a bluff skips the raise

        // One group per action: KK calls and QQ folds, leaving JJ for the raise.
        int[][] filters = {{KK}, {QQ}};
        int[] rows = {R.id.lActionRangesFormCallRange, R.id.lActionRangesFormFoldRange};
        for (int i = 0; i < 2; i++) {
            step(a).getView().findViewById(rows[i]).performClick();
            // On the flop the action rows ask HitsActivity for a filter, not the select range
            // screen.
            ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(HitsActivity.class.getName(), request.intent.getComponent().getClassName());
            // The answer is a filter whose single selected hit holds the group's hands, with no
            // own filters.
            Filter filter = new Filter(new ArrayList<>(List.of(groups(filters[i]))), new ArrayList<>());
            c.pause().stop();
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result.hits.activity.filter", filter));
            c.restart().resume();
        }
        a.findViewById(R.id.lActivityFormFab).performClick();

        assertEquals("33.3%", row(a, 0));                             // 50 / (100 + 50)
        assertEquals("33.3%", row(a, 1));                             // QQ folds: 6 of 18
        // The fold third wins 100 while the call and raise thirds each lose 50, so (100 - 50 - 50)
        // / 3 = 0, shown as "0".
        assertEquals(String.valueOf((int) ((100f - 50f - 50f) / 3f)), row(a, 2));
    }

    @Test
    public void aRecreatedActionsFormKeepsTheLatestRanges() {
        // A plain AppCompatActivity hosts the form on its own, outside the bet range screen.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        HashMap<ActionType, ActionRangeRowViewState> actions = new HashMap<>();
        actions.put(ActionType.CALL, new ActionRangeRowViewState(10f, true));
        ActionRangesFormFragment form = ActionRangesFormFragment.Companion.newInstance("Villain", "acts", new ActionRangeFormViewState(actions));
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, form, "form").commitNow();
        HashMap<ActionType, ActionRangeRowViewState> latest = new HashMap<>();
        latest.put(ActionType.CALL, new ActionRangeRowViewState(40f, true));
        // Replaces the creation state, so the call range of 10 becomes 40.
        form.setState(new ActionRangeFormViewState(latest));

        // After recreation the restored fragment must show 40, the state set last, not the 10 from
        // newInstance.
        AppCompatActivity again = controller.recreate().get();
        ActionRangesFormFragment restored = (ActionRangesFormFragment) again.getSupportFragmentManager().findFragmentByTag("form");
        assertEquals(40f, restored.getCallRangeView().getValue(), 0f);
    }
}
