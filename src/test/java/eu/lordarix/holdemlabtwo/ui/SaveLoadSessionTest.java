/*
 * Drives SaveLoadActivity in session mode, opened with ARG_IS_SESSION set. One test saves the
 * app's current session, clears it, loads it back through SessionPreviewActivity and then deletes
 * it from the preview; each preview result is handed back to the list with receiveResult. The
 * other checks that a session folder may take the name of the ranges' predefined folder, since
 * session and range folders are kept apart.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.ui.save_load_range.SaveLoadActivity;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivity;
import eu.lordarix.holdemlabtwo.ui.widget.HandView;
import eu.lordarix.holdemlabtwo.ui.widget.SmallRangeView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadSessionTest {
    @Rule public Ui ui = new Ui();

    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();

    private SaveLoadActivity open() {
        // The session flag switches the list and save button from ranges to sessions.
        Intent intent = new Intent(app, SaveLoadActivity.class).putExtra(SaveLoadActivity.ARG_IS_SESSION, true);
        SaveLoadActivity a = Robolectric.buildActivity(SaveLoadActivity.class, intent).setup().get();
        Ui.idle();
        return a;
    }

    /** Taps the saved session and opens the preview it asks for. */
    private static ShadowActivity.IntentForResult tapSession(SaveLoadActivity a, String name) {
        // Tapping a session does not load it directly; it asks for SessionPreviewActivity for a
        // result.
        Ui.row(a.findViewById(R.id.lSaveLoadList), R.id.lSessionName, name).findViewById(R.id.lSessionContainer).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SessionPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        return preview;
    }

    @Test
    public void saveLoadAndDeleteASession() {
        Sessions.fill(app.getCurrentSession());
        SaveLoadActivity a = open();
        ((EditText) a.findViewById(R.id.lSaveLoadNameET)).setText("Sunday");
        a.findViewById(R.id.lSaveLoadSaveButton).performClick();
        assertEquals(SaveLoadActivity.RESULT_CODE_SESSION_SAVED, shadowOf(a).getResultCode());

        // Clearing the players makes the later load observable: only loading the saved session
        // brings them back.
        app.getCurrentSession().getPlayers().clear();
        SaveLoadActivity b = open();
        ShadowActivity.IntentForResult request = tapSession(b, "Sunday");
        SessionPreviewActivity preview = Robolectric.buildActivity(SessionPreviewActivity.class, request.intent).setup().get();
        Ui.idle();
        assertEquals("Sunday", ((TextView) preview.findViewById(R.id.lSessionPreviewTitle)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lSessionPreviewTableCardsContainer).getVisibility());
        RecyclerView players = preview.findViewById(R.id.lSessionPreviewList);
        // unnamed players are numbered from 1, as everywhere else in the app
        View hero = Ui.row(players, R.id.lSessionItemPlayerName, "Player 1");
        assertTrue(((android.view.ViewGroup) hero.findViewById(R.id.lSessionItemHandRangeContainer)).getChildAt(0) instanceof HandView);
        View villain = Ui.row(players, R.id.lSessionItemPlayerName, "Villain");
        assertTrue(((android.view.ViewGroup) villain.findViewById(R.id.lSessionItemHandRangeContainer)).getChildAt(0) instanceof SmallRangeView);

        preview.findViewById(R.id.lSessionPreviewPositiveButton).performClick();
        Ui.settle();
        // Loading from the preview replaces the app's current session, so its 2 players and 3
        // table cards are back.
        assertEquals(SessionPreviewActivity.RESULT_LOADED_SESSION, shadowOf(preview).getResultCode());
        assertEquals(2, app.getCurrentSession().getPlayers().size());
        assertEquals(3, app.getCurrentSession().getTableCards().getCards().size());
        // The list activity only finishes as loaded once it receives the preview's result.
        shadowOf(b).receiveResult(request.intent, SessionPreviewActivity.RESULT_LOADED_SESSION, null);
        Ui.idle();
        assertEquals(SaveLoadActivity.RESULT_CODE_SESSION_LOADED, shadowOf(b).getResultCode());

        // deleting from the preview removes the saved session
        SaveLoadActivity c = open();
        request = tapSession(c, "Sunday");
        preview = Robolectric.buildActivity(SessionPreviewActivity.class, request.intent).setup().get();
        // The third action in the preview asks for deletion; the list activity does the deleting
        // when the result arrives.
        preview.findViewById(R.id.lSessionPreviewThirdActionImageButton).performClick();
        Ui.settle();
        assertEquals(SessionPreviewActivity.RESULT_DELETE_SESSION, shadowOf(preview).getResultCode());
        shadowOf(c).receiveResult(request.intent, SessionPreviewActivity.RESULT_DELETE_SESSION, null);
        assertEquals(c.getString(R.string.session_deleted), Ui.snackbarText(c));
        // After the deletion result the session's row is gone and a deleted message is shown.
        assertNull(Ui.row(c.findViewById(R.id.lSaveLoadList), R.id.lSessionName, "Sunday"));
    }

    @Test
    public void sessionFoldersAreApartFromRangeFolders() {
        // the ranges' predefined folder does not block a session folder of the same name
        SaveLoadActivity a = open();
        // The folder name is taken from the ranges' predefined root, which already exists in the
        // range folders.
        String name = a.getString(R.string.predefined_root);
        shadowOf(a).clickMenuItem(R.id.menuitem_new_folder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.first(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(Ui.row(a.findViewById(R.id.lSaveLoadList), R.id.lFolderName, name));
        // No snackbar means no duplicate-name message was raised for the session folder.
        assertNull(Ui.snackbarText(a));
    }
}
