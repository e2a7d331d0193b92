package eu.lordarix.holdemlabtwo.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
    private CurrentSession session;
    private NotesActivity activity;

    @Before
    public void setUp() {
        session = ((HoldemLabApp) RuntimeEnvironment.getApplication()).getCurrentSession();
        session.getPlayers().add(player("Ann"));
        session.getPlayers().add(player(null));
    }

    private static Player player(String name) {
        return new Player(null, null, null, new HashMap<>(), new HashMap<>(), false,
                new Filter[]{new Filter(), new Filter(), new Filter()}, name, null);
    }

    private void launch(NoteScope scope) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class);
        new NotesActivityEntry(scope).putToIntent().invoke(intent);
        activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.lNotesScopesSpinner);
    }

    private AutoCompleteTextView note() {
        return activity.findViewById(R.id.lNotesEditText);
    }

    private void select(int position) {
        spinner().setSelection(position);
        idle();
    }

    @Test
    public void editsGameStreetAndPlayerNotesThroughTheScopeSpinner() {
        launch(new NoteScope.Player("", 1));
        // Game, Preflop, Flop, Turn, River, Ann, Player 2
        assertEquals(7, spinner().getCount());
        assertEquals(6, spinner().getSelectedItemPosition());
        assertEquals("Player 2", spinner().getSelectedItem().toString());
        // notes_suggestions and both player names
        assertEquals(11, note().getAdapter().getCount());
        note().setText("calls too much");

        select(0);
        assertEquals("", note().getText().toString());
        note().setText("home game");

        select(3);
        note().setText("  checks the turn  ");

        select(6);
        assertEquals("calls too much", note().getText().toString());
        assertEquals("calls too much", session.getPlayers().get(1).getNote());
        assertEquals("home game", session.getNote());
        assertEquals("checks the turn", session.getStreetNotes()[2]);
        assertNull(session.getPlayers().get(0).getNote());
    }

    @Test
    public void deletesOneNoteThenAllNotes() {
        session.setNote("home game");
        session.getStreetNotes()[1] = "wet flop";
        session.getPlayers().get(0).setNote("tight");
        launch(new NoteScope.Street("", 1));
        assertEquals("flop", spinner().getSelectedItem().toString());
        assertEquals("wet flop", note().getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menuitem_delete_note);
        assertNull(session.getStreetNotes()[1]);
        assertEquals("home game", session.getNote());

        shadowOf(activity).clickMenuItem(R.id.menuitem_delete_all_notes);
        idle();
        assertNull(session.getNote());
        assertNull(session.getPlayers().get(0).getNote());
        assertEquals("", note().getText().toString());
        assertEquals(activity.getString(R.string.all_notes_deleted), ShadowToast.getTextOfLatestToast());
    }
}
