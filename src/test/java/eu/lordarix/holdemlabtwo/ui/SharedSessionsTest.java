/*
 * Covers the shared-sessions list, the session preview it opens and the preview's player rows.
 * Before each test, Bob's session is saved through the Firestore manager and recorded in the local
 * database as not shared by the user, so the first tab has one entry. Tests add their own sessions
 * with true to fill the second tab. Opening a row starts the preview for a result; the test runs
 * that preview from the captured intent and hands its result code back by hand. The Ui rule runs
 * io work inline, so each idle or settle finishes the pending loads.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivity;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem.SessionItemViewHolder;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem.SessionItemViewholderState;
import eu.lordarix.holdemlabtwo.ui.sharedsessions.SharedSessionsActivity;
import java.util.ArrayList;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SharedSessionsTest {
    @Rule public Ui ui = new Ui();

    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so this slot holds the id saved by this test's own
     * setup.
     */
    private final String[] id = new String[1];

    @Before
    public void sharedByBob() {
        // The lambda stores the new document id; the idle below must deliver it before the next
        // line reads it.
        app.getFireStoreManager().saveSession("Bob", "Bob's game", Sessions.fill(new CurrentSession(new ArrayList<>())))
                .subscribe(saved -> id[0] = saved);
        Ui.idle();
        // false files Bob's session under the first tab rather than under the user's own sessions.
        app.getDatabaseManager().saveSharedSession(id[0], "Bob's game", "Bob", DateTime.now(), false);
    }

    /**
     * Builds the preview from the given intent and idles so its loaded session is shown before the
     * caller reads views.
     */
    private SessionPreviewActivity preview(Intent intent) {
        SessionPreviewActivity p = Robolectric.buildActivity(SessionPreviewActivity.class, intent).setup().get();
        Ui.idle();
        return p;
    }

    /**
     * The user's "My game" is absent from tab 0, which lists Bob's. On tab 1, deleting it empties
     * the list and shows the by-me empty text. Back on tab 0, opening Bob's row and pressing the
     * preview's positive button replaces the current session with Bob's two players.
     */
    @Test
    public void tabsDeleteAndLoadingASharedSession() {
        app.getDatabaseManager().saveSharedSession("mine", "My game", "Me", DateTime.now(), true);
        SharedSessionsActivity a = Robolectric.buildActivity(SharedSessionsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.lSharedSessionsRecyclerView);
        TextView empty = a.findViewById(R.id.lSharedSessionsEmptyState);
        TabLayout tabs = a.findViewById(R.id.lSharedSessionsTabs);
        assertEquals(View.GONE, empty.getVisibility());
        assertNull(Ui.row(list, R.id.lSharedItemSessionName, "My game"));

        tabs.getTabAt(1).select();
        Ui.row(list, R.id.lSharedItemSessionName, "My game").findViewById(R.id.lSharedItemDeleteContainer).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.shared_sessions_empty_state_by_me), empty.getText().toString());

        tabs.getTabAt(0).select();
        View bob = Ui.row(list, R.id.lSharedItemSessionName, "Bob's game");
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.lSharedItemOwnerName)).getText().toString());
        bob.findViewById(R.id.lSharedItemContainer).performClick();
        // The row starts the preview for a result, so the request is taken from the
        // started-for-result queue.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        SessionPreviewActivity p = preview(request.intent);
        assertEquals("Bob's game", ((TextView) p.findViewById(R.id.lSessionPreviewTitle)).getText().toString());
        p.findViewById(R.id.lSessionPreviewPositiveButton).performClick();
        Ui.settle();
        assertEquals(2, app.getCurrentSession().getPlayers().size());
        assertEquals("Villain", app.getCurrentSession().getPlayers().get(1).getName());

        // The preview's result does not reach the list on its own here, so its code is fed in by
        // hand; the list then finishes with RESULT_CODE_LOADED.
        shadowOf(a).receiveResult(request.intent, shadowOf(p).getResultCode(), null);
        Ui.idle();
        assertEquals(SharedSessionsActivity.RESULT_CODE_LOADED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /**
     * The second tab is selected before saving, and the restored screen must show it again.
     * Deleting "My game" there leaves "My rematch", while Bob's entry from the first tab is not
     * listed.
     */
    @Test
    public void aRecreatedScreenReloadsTheTabItShows() {
        app.getDatabaseManager().saveSharedSession("mine", "My game", "Me", DateTime.now(), true);
        app.getDatabaseManager().saveSharedSession("mine2", "My rematch", "Me", DateTime.now(), true);
        ActivityController<SharedSessionsActivity> controller = Robolectric.buildActivity(SharedSessionsActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.lSharedSessionsTabs)).getTabAt(1).select();
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved);
        // restored from its saved state alone, as after the process was stopped
        SharedSessionsActivity a = Robolectric.buildActivity(SharedSessionsActivity.class).setup(saved).get();
        Ui.idle();
        RecyclerView list = a.findViewById(R.id.lSharedSessionsRecyclerView);

        Ui.row(list, R.id.lSharedItemSessionName, "My game").findViewById(R.id.lSharedItemDeleteContainer).performClick();
        assertNotNull(Ui.row(list, R.id.lSharedItemSessionName, "My rematch"));
        // Ui.row returns null when no laid-out row has that text.
        assertNull(Ui.row(list, R.id.lSharedItemSessionName, "Bob's game"));
    }

    @Test
    public void sharingWithoutProOpensTheModalAndFreesTheButtons() {
        Intent intent = new Intent(app, SessionPreviewActivity.class);
        // putToIntent returns a function that writes the entry into an intent, so invoke is called
        // on it with the preview's intent.
        new SessionPreviewActivityEntry(null, id[0], "Bob's game").putToIntent().invoke(intent);
        SessionPreviewActivity p = preview(intent);
        // Without Pro, the third action starts the premium modal flagged as a blocked feature, and
        // both buttons are enabled again afterwards.
        p.findViewById(R.id.lSessionPreviewThirdActionImageButton).performClick();
        Intent modal = shadowOf(p).getNextStartedActivity();
        assertEquals(PremiumModalActivity.class.getName(), modal.getComponent().getClassName());
        assertTrue(modal.getBooleanExtra(PremiumModalActivity.PARAM_BLOCKED_FEATURE, false));
        assertTrue(p.findViewById(R.id.lSessionPreviewPositiveButton).isEnabled());
        assertTrue(p.findViewById(R.id.lSessionPreviewThirdActionImageButton).isEnabled());
    }

    /**
     * Binds one view holder twice, as a recycled row would be. The first bind has two cards and
     * adds one child to the hand-range container. The second has neither cards nor range and must
     * leave the container empty, so bind removes what an earlier bind added.
     */
    @Test
    public void aReusedPlayerRowShowsNothingForAPlayerWithoutHandOrRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating against a parent with attachToRoot false gives the row layout params without
        // adding it to that parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.viewholder_sessionitem, new FrameLayout(activity), false);
        SessionItemViewHolder holder = new SessionItemViewHolder(view);
        ViewGroup container = view.findViewById(R.id.lSessionItemHandRangeContainer);

        holder.bind(new SessionItemViewholderState(0, "Hero", null,
                new Card[]{Static.Companion.getALL_CARDS().get(48), Static.Companion.getALL_CARDS().get(49)}));
        assertEquals(1, container.getChildCount());
        holder.bind(new SessionItemViewholderState(1, "Villain", null, null));
        assertEquals(0, container.getChildCount());
    }
}
