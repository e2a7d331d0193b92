package eu.lordarix.holdemlabtwo.ui.main;

import static eu.lordarix.holdemlabtwo.ui.StartActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Hand;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity;
import eu.lordarix.holdemlabtwo.ui.select_cards.SelectCardsActivity;
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity;
import eu.lordarix.holdemlabtwo.ui.sharedsessions.SharedSessionsActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
    private final CurrentSession session = app.getCurrentSession();
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final RecyclerView list = main.findViewById(R.id.lMainActivityPlayersList);

    @Test
    public void buildsTheTableShowsEquitiesAndEditsIt() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.lMainActivityEmptyState).getVisibility());

        main.findViewById(R.id.lMainActivityFabPlayerCards).performClick();
        answer(SelectCardsActivity.class, new Intent().putIntegerArrayListExtra("result.evalCards", ids(48, 49)));
        main.findViewById(R.id.lMainActivityFabPlayerRange).performClick();
        answer(SelectRangeActivity.class, new Intent().putExtra("result.range", kings()));
        main.findViewById(R.id.lMainActivityFabTableCards).performClick();
        answer(SelectCardsActivity.class, new Intent().putIntegerArrayListExtra("result.evalCards", ids(0, 5, 10)));

        waitFor(() -> equity(1).endsWith("%"));
        assertTrue(Double.parseDouble(equity(0).replace("%", "")) > 80);
        assertEquals(2, app.getPreferences().loadSession().getPlayers().size());

        row(0).findViewById(R.id.lPlayerHandRangeContainer).performClick();
        assertEquals(0, next(SelectCardsActivity.class).getIntExtra("arg.playerId", -1));

        row(0).findViewById(R.id.lPlayerDeleteView).performClick();
        assertEquals(1, session.getPlayers().size());
        waitFor(() -> main.findViewById(R.id.snackbar_action) != null);
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals(48, session.getPlayers().get(0).getCard1().getId());

        shadowOf(main).clickMenuItem(R.id.menuitem_delete);
        assertTrue(session.getPlayers().isEmpty() && session.getTableCards().getCards().isEmpty());
        assertEquals(0, app.getPreferences().loadSession().getPlayers().size());
    }

    @Test
    public void proOnlyActionsOpenThePremiumModalAndTheDrawerOpensScreens() {
        shadowOf(main).clickMenuItem(R.id.menuitem_deadcards);
        assertTrue(next(PremiumModalActivity.class).getBooleanExtra("param.modal.blocked.feature", false));

        NavigationView drawer = main.findViewById(R.id.lMainActivityNavigationDrawer);
        drawer.getMenu().performIdentifierAction(R.id.menuitem_share_session, 0);
        assertTrue(next(PremiumModalActivity.class).getBooleanExtra("param.modal.blocked.feature", false));
        drawer.getMenu().performIdentifierAction(R.id.menuitem_shared_sessions, 0);
        next(SharedSessionsActivity.class);
    }

    private void answer(Class<? extends Activity> screen, Intent result) {
        shadowOf(main).receiveResult(next(screen), Activity.RESULT_OK, result);
    }

    private Intent next(Class<? extends Activity> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String equity(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.lPlayerEquity)).getText().toString();
    }

    private static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    private static Range kings() {
        BitSet hands = new BitSet();
        for (Hand hand : Static.Companion.getALL_HANDS()) {
            if (hand.getCard1().getRank() == 11 && hand.getCard2().getRank() == 11) hands.set(hand.getId());
        }
        return new Range(hands);
    }
}
