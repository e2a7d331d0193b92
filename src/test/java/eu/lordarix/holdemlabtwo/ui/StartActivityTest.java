/*
 * Runs the launch screen for a plain start and for shared links, and checks where it goes next and
 * which session it loaded. Without the Ui rule, Rx io work runs on real background threads. So
 * start and await poll with waitFor, advancing the main looper and sleeping in turn until the
 * expected result shows. A plain start restores the session saved in preferences, and a link loads
 * the linked Firestore session and records it once. A link to an unknown id falls back to the
 * saved session.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.main.MainActivity;
import io.reactivex.Single;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();

    @Test
    public void restoresTheSavedSessionAndOpensMain() {
        app.getPreferences().saveSession(session(48, 49));

        Intent next = start(new Intent(Intent.ACTION_MAIN));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first card id, 48, is the one stored in preferences above, so the saved session was
        // restored.
        assertEquals(48, app.getCurrentSession().getPlayers().get(0).getCard1().getId());
    }

    @Test
    public void opensASharedLinkAndRecordsItOnce() {
        String id = await(app.getFireStoreManager().saveSession("Ann", "Final table", session(44, 45)));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(await(new DynamicLinksManager().createLink(id))));

        start(view);
        // Opening the same link a second time must not add a second local record; the count below
        // stays at one.
        Intent next = start(view);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(44, app.getCurrentSession().getPlayers().get(0).getCard1().getId());
        // false counts sessions not shared by the user, as the sharing tests store Bob's entry.
        assertEquals(1, app.getDatabaseManager().getAllSharedSessions(false).size());
    }

    @Test
    public void aLinkToAMissingSessionRestoresTheSavedOne() {
        app.getPreferences().saveSession(session(48, 49));
        // No session was saved under "gone", so the link's lookup finds nothing.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(await(new DynamicLinksManager().createLink("gone"))));

        Intent next = start(view);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(48, app.getCurrentSession().getPlayers().get(0).getCard1().getId());
    }

    /**
     * Builds a one-player session holding the two cards with the given ids, with no range and no
     * name; public so other tests can reuse it.
     */
    public static CurrentSession session(int card1, int card2) {
        CurrentSession session = new CurrentSession();
        session.getPlayers().add(new Player(Static.Companion.getALL_CARDS().get(card1), Static.Companion.getALL_CARDS().get(card2),
                null, new HashMap<>(), new HashMap<>(), false, new Filter[]{new Filter(), new Filter(), new Filter()}, null, null));
        return session;
    }

    private Intent start(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Polls until the launch screen starts its next activity; peek leaves it queued so the
        // next line can take it.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    private static <T> T await(Single<T> single) {
        AtomicReference<T> value = new AtomicReference<>();
        single.subscribe(value::set);
        // An RxJava 2 Single never emits null, so a non-null value means it succeeded; an error
        // leaves the value unset until waitFor times out.
        waitFor(() -> value.get() != null);
        return value.get();
    }

    public static void waitFor(BooleanSupplier done) {
        // Measured in wall-clock time, since the work being waited for runs on real threads; after
        // 30 s the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass runs main-looper tasks due within the next 10 ms of Robolectric time, then
            // sleeps 5 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
