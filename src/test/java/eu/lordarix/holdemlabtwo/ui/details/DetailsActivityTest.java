/*
 * Checks the details screen of one player on one street against a session placed in the
 * application's CurrentSession before launch. Sections load asynchronously into a RecyclerView, so
 * each test waits with StartActivityTest.waitFor until the texts read through text() settle.
 * Section views are found by id or by title. The tests cover a range player's flop sections and
 * what the premium trial unlocks, the hand categories listed on flop and preflop, dropping a
 * chances result that arrives after the tab changed, and the premium countdown of a bound view
 * holder.
 */
package eu.lordarix.holdemlabtwo.ui.details;

import static eu.lordarix.holdemlabtwo.ui.StartActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Hand;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.model.ui_model.details.YouArePremiumSection;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.StartActivityTest;
import eu.lordarix.holdemlabtwo.ui.best_worst.BestWorstCardsActivity;
import eu.lordarix.holdemlabtwo.ui.details.viewholders.YouArePremiumSectionViewHolder;
import eu.lordarix.holdemlabtwo.ui.hits.HitsActivity;
import eu.lordarix.holdemlabtwo.util.extensions.ModelExtensionsKt;
import java.time.Duration;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DetailsActivityTest {
    /**
     * The tests change this application's current session directly, and the activity reads it from
     * there.
     */
    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();

    @Test
    public void showsTheSectionsOfARangeOnTheFlopAndUnlocksThemWithTheTrial() {
        CurrentSession session = app.getCurrentSession();
        // The players StartActivityTest.session builds for cards 48 and 49 come first, so the
        // range player added next has index 1.
        session.getPlayers().addAll(StartActivityTest.session(48, 49).getPlayers());
        // The range holds every hand whose two cards both have rank 11.
        BitSet kings = new BitSet();
        for (Hand hand : Static.Companion.getALL_HANDS()) {
            if (hand.getCard1().getRank() == 11 && hand.getCard2().getRank() == 11) kings.set(hand.getId());
        }
        session.getPlayers().add(new Player(null, null, new Range(kings), new HashMap<>(), new HashMap<>(), true,
                new Filter[]{new Filter(), new Filter(), new Filter()}, null, null));
        session.setTableCards(new TableCards(Arrays.asList(card(0), card(5), card(10))));

        // Player 1, shown as "Player 2", on street 1, the flop.
        Intent intent = new Intent().putExtra("arg.player.id", 1).putExtra("arg.street.id", 1);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        RecyclerView sections = details.findViewById(R.id.lDetailsRecyclerView);

        // Opened on street 1, the screen shows two tabs.
        assertEquals(2, ((TabLayout) details.findViewById(R.id.lDetailsTabs)).getTabCount());
        // Waits until equity, chances and the best cards title are filled, the title using street
        // name 2, and until the best/worst progress bar is gone.
        waitFor(() -> text(sections, R.id.lEquitiesSectionEquity).endsWith("%")
                && text(sections, R.id.lChancesSectionText).contains("Pair")
                && text(sections, R.id.lBestWorstSectionTitle).equals(details.getString(R.string.best_cards_title,
                        details.getResources().getStringArray(R.array.street_names)[2]))
                && sections.findViewById(R.id.lBestWorstSectionProgressBar).getVisibility() != View.VISIBLE);
        assertEquals("Player 2", text(sections, R.id.lPlayerNameSectionNameTv));

        // Before premium, the Filters section starts no activity.
        section(sections, "Filters").performClick();
        assertNull(shadowOf(details).peekNextStartedActivity());
        ((View) sections.findViewById(R.id.lBestWorstSectionTitle).getParent()).performClick();
        assertEquals(BestWorstCardsActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // Starting the trial adds the premium timer section. After that, the Filters section opens
        // HitsActivity with the player's filter.
        sections.findViewById(R.id.lBecomeProPremiumButton).performClick();
        waitFor(() -> sections.findViewById(R.id.lYouArePremiumSectionTimerTv) != null && section(sections, "Filters") != null);
        section(sections, "Filters").performClick();
        Intent hits = shadowOf(details).getNextStartedActivity();
        assertEquals(HitsActivity.class.getName(), hits.getComponent().getClassName());
        assertTrue(hits.hasExtra("arg.hits.activity.filter"));

        // The left button moves to Player 1, the hand player, whose section shows a hand view.
        sections.findViewById(R.id.lPlayerNameSectionLeftButton).performClick();
        waitFor(() -> text(sections, R.id.lPlayerNameSectionNameTv).equals("Player 1") && sections.findViewById(R.id.lHandSectionHandView) != null);
    }

    @Test
    public void listsTheRoyalFlushWhileOneCanStillBeMade() {
        DetailsActivity details = flushDraws(1);
        RecyclerView sections = details.findViewById(R.id.lDetailsRecyclerView);

        // Ah Kh on Qh 8h 3c can end as seven categories, the royal flush listed first
        waitFor(() -> text(sections, R.id.lChancesSectionText).split("\n").length == 7);
        assertTrue(text(sections, R.id.lChancesSectionText).split("\n")[0].endsWith(" - Royal flush"));

        ((TabLayout) details.findViewById(R.id.lDetailsTabs)).getTabAt(0).select();
        waitFor(() -> text(sections, R.id.lChancesSectionText).split("\n").length == 10);
        assertTrue(text(sections, R.id.lChancesSectionText).split("\n")[0].endsWith(" - Royal flush"));
    }

    @Test
    public void aLateResultOfTheStreetLeftIsDropped() {
        // Opened preflop, then switched to the flop tab.
        DetailsActivity details = flushDraws(0);
        RecyclerView sections = details.findViewById(R.id.lDetailsRecyclerView);
        ((TabLayout) details.findViewById(R.id.lDetailsTabs)).getTabAt(1).select();
        waitFor(() -> text(sections, R.id.lChancesSectionText).split("\n").length == 7);

        // the preflop chances, worked out once more, end no sooner than the ones asked for first
        app.getCalculationManager().calculateChancesFor(ModelExtensionsKt.getChancesForEntry(app.getCurrentSession(), 0, 0)).blockingGet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The late preflop result does not replace the flop's seven lines.
        assertEquals(7, text(sections, R.id.lChancesSectionText).split("\n").length);
    }

    @Test
    public void thePremiumCountdownStopsAtExpiry() {
        // A bare activity, used only to inflate the holder's layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_section_you_are_premium, new FrameLayout(activity), false);
        YouArePremiumSectionViewHolder holder = new YouArePremiumSectionViewHolder(view);
        int[] finished = {0};

        // Expiry lies one second in the past. The first callback does nothing, and the second
        // counts its calls.
        holder.bindSection(new YouArePremiumSection(() -> Unit.INSTANCE, () -> {
            finished[0]++;
            return Unit.INSTANCE;
        }, System.currentTimeMillis() - 1000));
        waitFor(() -> finished[0] > 0);

        // It fires exactly once and leaves the timer text empty.
        assertEquals(1, finished[0]);
        assertEquals("", ((TextView) view.findViewById(R.id.lYouArePremiumSectionTimerTv)).getText().toString());
    }

    /** The details of Ah Kh, against 8s 8d on Qh 8h 3c, opened on the given street. */
    private DetailsActivity flushDraws(int streetId) {
        // Two players from StartActivityTest.session: the hero first with cards 49 and 45, then
        // the opponent with 24 and 27, on board cards 41, 25 and 6.
        CurrentSession session = app.getCurrentSession();
        session.getPlayers().addAll(StartActivityTest.session(49, 45).getPlayers());
        session.getPlayers().addAll(StartActivityTest.session(24, 27).getPlayers());
        session.setTableCards(new TableCards(Arrays.asList(card(41), card(25), card(6))));
        // Player 0 is the hero. Street 0 is preflop and street 1 the flop.
        Intent intent = new Intent().putExtra("arg.player.id", 0).putExtra("arg.street.id", streetId);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Only laid-out children are searched. Returns null when none carries that title.
     */
    private static View section(RecyclerView sections, String title) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView titleView = sections.getChildAt(i).findViewById(R.id.lTextSectionTitle);
            if (titleView != null && titleView.getText().toString().equals(title)) return sections.getChildAt(i);
        }
        return null;
    }

    private static String text(RecyclerView sections, int id) {
        TextView view = sections.findViewById(id);
        // An empty string while the view is missing lets wait conditions poll before the section
        // is bound.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Cards by their index into ALL_CARDS.
     */
    private static eu.lordarix.holdemlabtwo.model.poker.Card card(int id) {
        return Static.Companion.getALL_CARDS().get(id);
    }
}
