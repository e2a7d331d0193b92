/*
 * Exercises HitsActivity on a fixed flop, with the range of every hand that uses no board card and
 * an empty starting filter. The screen builds its hit lists asynchronously into ViewPager pages,
 * one HitsListFragment per type. Tests therefore poll until pages exist, and row() forces a list
 * to lay out the item it looks for. The main test selects a hit, previews it, cuts part of it into
 * an own hit through SelectRangeActivity, deletes that own hit, accepts, and checks the returned
 * Filter. The other tests check that pausing drops list subscriptions and that changing tab types
 * at an unchanged count gives new pages.
 */
package eu.lordarix.holdemlabtwo.ui.hits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.hits.viewholder.HitRangeViewHolder;
import eu.lordarix.holdemlabtwo.ui.hitspreview.RangePreviewActivity;
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity;
import eu.lordarix.holdemlabtwo.util.RangeUtils;
import eu.lordarix.holdemlabtwo.util.extensions.ModelExtensionsKt;
import java.util.ArrayList;
import java.util.BitSet;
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
public class HitsActivityTest {

    private final TableCards board = new TableCards(List.of(card(12, 0), card(11, 3), card(5, 2))); // As Kd 7c
    /**
     * Every hand not using the three board cards; the combo counts below are relative to it.
     */
    private final Range available = RangeUtils.Companion.getAvailableRange(ModelExtensionsKt.cardsUsed(board));

    /**
     * Cards by rank*4+suit, so card(12, 0) is index 48.
     */
    private static Card card(int rank, int suit) {
        return Static.Companion.getALL_CARDS().get(rank * 4 + suit);
    }

    /**
     * Same polling as the other helpers, with a 30 second limit.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns once the pager has at least one page, since the lists are filled asynchronously.
     */
    private ActivityController<HitsActivity> open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HitsActivity.class)
                .putExtra("arg.hits.activity.title", "Hits: Flop")
                .putExtra("arg.hits.activity.range", available)
                .putExtra("arg.hits.activity.filter", new Filter(new ArrayList<>(), new ArrayList<>()))
                .putExtra("arg.hits.activity.filters.entry", (Parcelable) ModelExtensionsKt.createEntry(board));
        ActivityController<HitsActivity> controller = Robolectric.buildActivity(HitsActivity.class, intent).setup();
        waitUntil(() -> pagerCount(controller.get()) > 0);
        return controller;
    }

    private static int pagerCount(HitsActivity a) {
        ViewPager pager = a.findViewById(R.id.lHitsViewPager);
        return pager.getAdapter().getCount();
    }

    /** The row of the named item in the list of the given type, laid out and bound. */
    private static HitRangeViewHolder row(HitsActivity a, int type, String name) {
        // Idles so fragments and adapters are up to date.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager is taken to be a HitsListFragment; any other kind
            // would fail the cast.
            HitsListFragment list = (HitsListFragment) f;
            if (list.getType() != type) continue;
            RecyclerView rv = list.getList();
            List<HitItem> items = list.getAdapter().getList();
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).getName().equals(name)) continue;
                // Scrolling plus a large measure and layout make the RecyclerView bind the item,
                // so a holder exists for its position.
                rv.scrollToPosition(i);
                rv.measure(1000, 100_000);
                rv.layout(0, 0, 1000, 100_000);
                return (HitRangeViewHolder) rv.findViewHolderForAdapterPosition(i);
            }
        }
        // Fails the test when no list of that type has the name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void checkingPreviewingCuttingAndDeletingHitsThenAccepting() throws InterruptedException {
        HitsActivity a = open().get();
        assertEquals(3, pagerCount(a));                      // ready, draws, combos
        TextView combos = a.findViewById(R.id.lSelectModeFlopCombinationsTv);
        // Nothing is selected yet, out of all available combos.
        assertEquals("0 / " + available.getHands().cardinality() + " combos", combos.getText().toString());

        HitRangeViewHolder topPair = row(a, HitsListFragment.Companion.getTYPE_READY(), "Top pair");
        // Cloned because and() changes the set. Only the top pair hands still available count
        // toward the counter.
        BitSet topPairHands = (BitSet) topPair.getHitItem().getTotalBitSet().clone();
        topPairHands.and(available.getHands());
        // Selecting the row raises the counter to the number of those hands.
        topPair.getView().performClick();
        waitUntil(() -> combos.getText().toString().startsWith(topPairHands.cardinality() + " / "));

        ShadowActivity shadow = shadowOf(a);
        topPair.getShowImage().performClick();
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(RangePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The preview is given the hit's name.
        assertEquals("Top pair", preview.intent.getStringExtra("arg.name"));

        shadow.receiveResult(preview.intent, 101, new Intent());           // cut into an own hit
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        SelectRangeActivity select = Robolectric.buildActivity(SelectRangeActivity.class, cut.intent).setup().get();
        SeekBar seekBar = select.findViewById(R.id.lSelectModeSeekBar);     // random: the smallest share
        // One step right on the seek bar. The share it picks decides the own hit's size.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(select).clickMenuItem(R.id.menuitem_accept);
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // A fourth page appears and becomes the current one.
        waitUntil(() -> pagerCount(a) == 4 && ((ViewPager) a.findViewById(R.id.lHitsViewPager)).getCurrentItem() == 3);

        // Size of the range offered for cutting.
        int cutSize = ((Range) cut.intent.getParcelableExtra("arg.select.range.selectable.range")).getHands().cardinality();
        int chosen = ((Range) shadowOf(select).getResultIntent().getParcelableExtra("result.range")).getHands().cardinality();
        // The own hit is named after the chosen share, rounded: 3 of 9 combos gives "33% of Top
        // pair".
        String ownName = String.format("%.0f%%", 100f * chosen / cutSize) + " of Top pair";
        // The result code 101 that cut Top pair into a new hit deletes this own hit.
        row(a, HitsListFragment.Companion.getTYPE_OWN(), ownName).getShowImage().performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 101, new Intent()); // delete it
        // Deleting the only own hit removes its page.
        waitUntil(() -> pagerCount(a) == 3);

        // Adding an own hit starts SelectRangeActivity.
        shadow.clickMenuItem(R.id.menuitem_add_own_hit);
        assertEquals(SelectRangeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Accepting returns the filter. It holds one selected hit, equal to the full top pair bit
        // set rather than the part still available, and no own filters.
        shadow.clickMenuItem(R.id.menuitem_accept);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Filter result = shadow.getResultIntent().getParcelableExtra("result.hits.activity.filter");
        assertEquals(1, result.getSelectedHits().size());
        assertEquals(topPair.getHitItem().getTotalBitSet(), result.getSelectedHits().get(0));
        assertTrue(result.getOwnFilters().isEmpty());
    }

    @Test
    public void aPausedScreenKeepsNoListSubscribed() throws InterruptedException {
        ActivityController<HitsActivity> controller = open();
        controller.pause();
        // After pause, the ready-hits subject has no observers.
        assertFalse(controller.get().getMReadiesSubject().hasObservers());
    }

    @Test
    public void otherTabsOfTheSameCountGetTheirOwnPages() throws InterruptedException {
        HitsActivity a = open().get();
        ViewPager pager = a.findViewById(R.id.lHitsViewPager);
        // Tabs are replaced with ready, combos and own: still three, but own now stands where
        // draws stood.
        HitsActivity.SectionsPagerAdapter adapter = (HitsActivity.SectionsPagerAdapter) pager.getAdapter();
        adapter.setTabs(List.of(HitsListFragment.Companion.getTYPE_READY(), HitsListFragment.Companion.getTYPE_COMBO(),
                HitsListFragment.Companion.getTYPE_OWN()));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(a.getString(R.string.hits_own), adapter.getPageTitle(2).toString());
        List<Integer> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Detached fragments are left out, so only the pages attached now are checked.
            if (!f.isDetached()) shown.add(((HitsListFragment) f).getType());
        }
        // The third page shows own hits, so a fragment of that type exists, and the old draws page
        // is no longer attached.
        assertTrue(shown.contains(HitsListFragment.Companion.getTYPE_OWN()));
        assertFalse(shown.contains(HitsListFragment.Companion.getTYPE_DRAW()));
    }
}
