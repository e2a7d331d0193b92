/*
 * Round-trips a sample session through each place the app keeps one: the preferences store read by
 * a fresh PreferencesManager, the sessions part of the SQLite database, and Firestore reached
 * through a dynamic link. Each test builds the same session with sampleSession and compares the
 * result with assertSameSession, so the players, cards, dead cards and both kinds of notes are
 * checked in every store. Calls that finish asynchronously go through await, which drives the
 * Robolectric main looper until a value or an error arrives. Sparse-array parcelling and the
 * shared-sessions index are checked on their own.
 */
package eu.lordarix.holdemlabtwo.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.model.database.DBItem;
import eu.lordarix.holdemlabtwo.model.database.DBSession;
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.OwnHit;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.model.session.SessionFromFirestore;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.util.ParcelableSparseArray;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The current session through preferences, the sessions database and Firestore, as the app holds
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRoundTripTest {

    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();

    /**
     * Returns a BitSet with exactly the given indices set; duplicates simply set the same bit
     * again.
     */
    private static BitSet bits(int... ids) {
        BitSet b = new BitSet();
        for (int id : ids) b.set(id);
        return b;
    }

    private static Card card(int id) {
        // Looks a card up by its index in the app's full card list, so ids must stay inside that
        // list's bounds.
        return Static.Companion.getALL_CARDS().get(id);
    }

    /** A range player with filters on two streets (one packed hit holds the byte '*') and a player with cards. */
    private static CurrentSession sampleSession() {
        // One Filter per street slot; the middle one is empty, so an empty filter between two
        // filled ones is also round-tripped.
        Filter[] filters = {
                new Filter(Arrays.asList(bits(1, 3, 5), bits(40, 41)), Collections.singletonList(new OwnHit(bits(7, 8, 900), "my hit"))),
                new Filter(),
                new Filter(Collections.singletonList(bits(100)), Collections.emptyList())
        };
        // The villain carries a range and no hole cards, with the flag set to true; its range
        // holds every bit used by its filters.
        Player villain = new Player(null, null, new Range(bits(0, 1, 3, 5, 7, 8, 40, 41, 100, 900)), new HashMap<>(), new HashMap<>(),
                true, filters, "Villain", "tight");
        // The hero is the opposite case: two fixed cards, no range, the flag false and three empty
        // filters.
        Player hero = new Player(card(44), card(48), null, new HashMap<>(), new HashMap<>(),
                false, new Filter[]{new Filter(), new Filter(), new Filter()}, "Hero", "me");
        // The street notes include a null entry, so each store has to keep a missing note in its
        // slot rather than dropping or shifting it.
        return new CurrentSession(new ArrayList<>(Arrays.asList(villain, hero)),
                new TableCards(Arrays.asList(card(0), card(17), card(30))), Collections.singletonList(card(51)),
                "game note", new String[]{"pre", "flop", null, "river"});
    }

    private static void assertSameSession(CurrentSession expected, CurrentSession actual) {
        // Player lists are compared first, and then each player's note on its own, so a lost note
        // fails the check even if player equality does not look at notes.
        assertEquals(expected.getPlayers(), actual.getPlayers());
        for (int i = 0; i < expected.getPlayers().size(); i++) {
            assertEquals(expected.getPlayers().get(i).getNote(), actual.getPlayers().get(i).getNote());
        }
        assertEquals(expected.getTableCards(), actual.getTableCards());
        assertEquals(expected.getDeadCards(), actual.getDeadCards());
        assertEquals(expected.getNote(), actual.getNote());
        // assertArrayEquals compares the street notes slot by slot, including the null slot.
        assertArrayEquals(expected.getStreetNotes(), actual.getStreetNotes());
    }

    /**
     * Polls at most 1000 times, idling the main looper and then waiting 20 ms, which caps the wait
     * near 20 seconds; it stops at the first value or error.
     */
    private static <T> T await(Single<T> single) {
        TestObserver<T> observer = single.test();
        for (int i = 0; i < 1000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            try { observer.await(20, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // An error fails here; if the loop timed out with neither, get(0) on the empty value list
        // throws instead.
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void currentSessionSurvivesARestart() throws Exception {
        CurrentSession session = sampleSession();
        // Updating the app's current session is what triggers the save that the restart below must
        // see.
        app.getCurrentSession().update(session);

        // The app saves on an io thread, whose subscription may come after this first call.
        PreferencesManager afterRestart = new PreferencesManager(app);
        // Retries saveSession until a freshly built PreferencesManager loads a session with
        // players, up to 1000 tries 20 ms apart.
        for (int i = 0; i < 1000 && afterRestart.loadSession().getPlayers().isEmpty(); i++) {
            app.saveSession();
            Thread.sleep(20);
        }
        assertSameSession(session, afterRestart.loadSession());
    }

    @Test
    public void aParcelledSparseArrayKeepsItsEntries() {
        ParcelableSparseArray array = new ParcelableSparseArray();
        array.put(3, "three");
        array.put(1, "one");
        Parcel parcel = Parcel.obtain();
        array.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing, or createFromParcel would read
        // from the end.
        parcel.setDataPosition(0);
        // Keys were put as 3 then 1, but values come back as "one", "three", ordered by key, not
        // by insertion.
        assertArrayEquals(new Object[]{"one", "three"}, ParcelableSparseArray.CREATOR.createFromParcel(parcel).values());
    }

    @Test
    public void sessionIsSavedRenamedAndDeletedInTheDatabase() {
        DataBaseManager db = app.getDatabaseManager();
        // The last argument true makes this a session folder, matching the true passed to getItems
        // below.
        int folder = db.putFolder("Tuesday", 0, true);
        CurrentSession session = sampleSession();
        db.saveSession(session, "hand 1", folder);

        // getItems is a Single, so it is awaited rather than read straight away.
        List<DBItem> items = await(db.getItems(folder, true));
        assertEquals(1, items.size());
        DBSession saved = (DBSession) items.get(0);
        assertEquals("hand 1", saved.getName());
        assertSameSession(session, db.getSession(saved.getId()));

        db.renameSession(saved.getId(), "hand 2");
        // checkIfSessionExists returns the matching id, so the rename is proven by finding the
        // same id under the new name.
        assertEquals(saved.getId(), db.checkIfSessionExists("hand 2", folder));
        db.deleteSession(saved.getId());
        assertNull(db.getSession(saved.getId()));
        assertTrue(await(db.getItems(folder, true)).isEmpty());
    }

    @Test
    public void sharedSessionsIndex() {
        DataBaseManager db = app.getDatabaseManager();
        // The final flag marks whether the session was shared by this user; getAllSharedSessions
        // filters on it below.
        db.saveSharedSession("fs-1", "mine", "Hero", new DateTime(1000L), true);
        db.saveSharedSession("fs-2", "theirs", "Bob", new DateTime(2000L), false);

        assertTrue(db.checkIfSharedSessionExists("fs-1"));
        assertFalse(db.checkIfSharedSessionExists("fs-3"));
        // Only fs-1 was saved with the flag true, so exactly one entry is expected.
        List<DBSharedSession> byMe = db.getAllSharedSessions(true);
        assertEquals(1, byMe.size());
        assertEquals("fs-1", byMe.get(0).getFireStoreId());
        assertEquals("Bob", db.getAllSharedSessions(false).get(0).getPlayerName());

        db.deleteSharedSession(byMe.get(0).getId());
        assertFalse(db.checkIfSharedSessionExists("fs-1"));
    }

    @Test
    public void sharedSessionOpensFromItsLink() {
        CurrentSession session = sampleSession();
        // Saving to Firestore returns the document id, which both the link and the later load
        // depend on.
        String id = await(app.getFireStoreManager().saveSession("Hero", "shared hand", session));

        DynamicLinksManager links = new DynamicLinksManager();
        String link = await(links.createLink(id));
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link built from the id must lead back to that same id when opened as a VIEW intent.
        assertEquals(id, await(links.checkLinkAndGetSessionId(opened)).getValue());

        SessionFromFirestore loaded = await(app.getFireStoreManager().loadSession(id));
        assertEquals("shared hand", loaded.getName());
        assertEquals("Hero", loaded.getPlayerName());
        assertSameSession(session, loaded.getSession());
    }

    @Test
    public void linkWithoutSessionIdGivesEmptyNullable() {
        DynamicLinksManager links = new DynamicLinksManager();
        // An intent with no data and a link to the bare URL both give a Nullable holding null
        // rather than an error.
        assertNull(await(links.checkLinkAndGetSessionId(new Intent())).getValue());
        Intent linkWithoutId = new Intent(Intent.ACTION_VIEW, Uri.parse(DynamicLinksManager.URL));
        assertNull(await(links.checkLinkAndGetSessionId(linkWithoutId)).getValue());
    }

    @Test
    public void missingFirestoreDocumentFails() {
        TestObserver<SessionFromFirestore> observer = app.getFireStoreManager().loadSession("no-such-id").test();
        // Only idles the looper, at most 100 times, without the timed waits that await adds.
        for (int i = 0; i < 100 && observer.errorCount() == 0 && observer.valueCount() == 0; i++) ShadowLooper.idleMainLooper();
        // A document id that does not exist must end in NoSuchElementException, not in an empty or
        // null session.
        observer.assertError(NoSuchElementException.class);
    }
}
