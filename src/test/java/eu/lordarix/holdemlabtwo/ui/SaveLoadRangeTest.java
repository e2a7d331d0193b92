/*
 * Drives SaveLoadActivity in range mode through folders and saved ranges in the database. open
 * starts it with a range of the first n hands, and enterInDialog fills the name field of the
 * newest alert dialog and confirms it. The tests create, enter, rename, delete and restore a
 * folder, save a range and see its percentage, load a predefined range through
 * AcceptLoadRangeActivity, and check empty and duplicate names. Percentages are the range's share
 * of all 1326 hands, rounded to one decimal.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.ui.save_load_range.AcceptLoadRangeActivity;
import eu.lordarix.holdemlabtwo.ui.save_load_range.SaveLoadActivity;
import eu.lordarix.holdemlabtwo.ui.widget.PathView;
import java.util.BitSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadRangeTest {
    @Rule public Ui ui = new Ui();

    private static Range range(int hands) {
        BitSet bits = new BitSet();
        // Sets bits 0 to hands - 1, so the range holds exactly hands combos.
        bits.set(0, hands);
        return new Range(bits);
    }

    private static SaveLoadActivity open(Range range) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveLoadActivity.class).putExtra(SaveLoadActivity.ARG_RANGE, range);
        SaveLoadActivity a = Robolectric.buildActivity(SaveLoadActivity.class, intent).setup().get();
        Ui.idle();
        return a;
    }

    private static View row(Activity a, int nameId, String name) {
        return Ui.row(a.findViewById(R.id.lSaveLoadList), nameId, name);
    }

    private static void enterInDialog(String name) {
        // Relies on the dialog just opened by a menu item or rename button being the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.first(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void foldersAndSavingARange() {
        SaveLoadActivity a = open(range(10));
        shadowOf(a).clickMenuItem(R.id.menuitem_new_folder);
        enterInDialog("Mine");
        row(a, R.id.lFolderName, "Mine").findViewById(R.id.lFolderContainer).performClick();
        Ui.idle();
        ViewGroup path = a.findViewById(R.id.lSaveLoadPathContainer);
        // The path bar gets one PathView per level entered; child 1 holds the first folder opened.
        assertEquals("Mine", ((TextView) ((PathView) path.getChildAt(1)).findViewById(R.id.lPathText)).getText().toString());

        ((EditText) a.findViewById(R.id.lSaveLoadNameET)).setText("Ten");
        a.findViewById(R.id.lSaveLoadSaveButton).performClick();
        // Saving finishes with the saved-range result code instead of loading anything.
        assertEquals(SaveLoadActivity.RESULT_CODE_RANGE_SAVED, shadowOf(a).getResultCode());

        // the saved range is listed in its folder with its share of all hands
        SaveLoadActivity b = open(range(10));
        row(b, R.id.lFolderName, "Mine").findViewById(R.id.lFolderContainer).performClick();
        View saved = row(b, R.id.lSavedRangeName, "Ten");
        // 10 of 1326 hands is about 0.754%, shown as 0.8%.
        assertEquals("0.8%", ((TextView) saved.findViewById(R.id.lSavedRangePercentText)).getText().toString());

        // back to the root: rename the folder, delete it, then undo
        b.findViewById(R.id.lSaveLoadHomeContainer).performClick();
        row(b, R.id.lFolderName, "Mine").findViewById(R.id.lFolderRenameContainer).performClick();
        enterInDialog("Ours");
        row(b, R.id.lFolderName, "Ours").findViewById(R.id.lFolderDeleteContainer).performClick();
        // The row disappears at once, while the snackbar's undo action can still restore it.
        assertNull(row(b, R.id.lFolderName, "Ours"));
        assertEquals(b.getString(R.string.folder_deleted), Ui.snackbarText(b));
        ((TextView) b.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        // Undo brings the folder back under its renamed name.
        assertNotNull(row(b, R.id.lFolderName, "Ours"));
    }

    @Test
    public void loadingAPredefinedRange() {
        SaveLoadActivity a = open(range(10));
        row(a, R.id.lFolderName, a.getString(R.string.predefined_root)).findViewById(R.id.lFolderContainer).performClick();
        row(a, R.id.lFolderName, "Pairs").findViewById(R.id.lFolderContainer).performClick();
        // inside predefined folders nothing is saved
        assertEquals(View.GONE, a.findViewById(R.id.lSaveLoadBottomContainer).getVisibility());
        row(a, R.id.lSavedRangeName, "AA").findViewById(R.id.lSavedRangeContainer).performClick();

        ShadowActivity.IntentForResult accept = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AcceptLoadRangeActivity.class.getName(), accept.intent.getComponent().getClassName());
        assertEquals("AA", accept.intent.getStringExtra(AcceptLoadRangeActivity.ARG_RANGE_NAME));
        // AA has 6 combos, and 6 of 1326 is about 0.45%, shown as 0.5%.
        assertEquals("0.5%", accept.intent.getStringExtra(AcceptLoadRangeActivity.ARG_PERCENT_STRING));

        AcceptLoadRangeActivity accepting = Robolectric.buildActivity(AcceptLoadRangeActivity.class, accept.intent).setup().get();
        assertEquals("AA", ((TextView) accepting.findViewById(R.id.lAcceptLoadNameText)).getText().toString());
        accepting.findViewById(R.id.lAcceptLoadLoadButton).performClick();
        Ui.settle();
        // Accepting finishes with RESULT_OK, which is passed back to the list activity below.
        assertEquals(Activity.RESULT_OK, shadowOf(accepting).getResultCode());

        // the interstitial stand-in loads nothing, and loading goes on
        shadowOf(a).receiveResult(accept.intent, Activity.RESULT_OK, null);
        // An OK result from the accept screen makes the list activity finish as loaded, with the
        // range in the result intent.
        assertEquals(SaveLoadActivity.RESULT_CODE_LOADED, shadowOf(a).getResultCode());
        Range loaded = shadowOf(a).getResultIntent().getParcelableExtra(SaveLoadActivity.RESULT_RANGE);
        // The loaded range is AA's 6 combos, not the 10 the activity was opened with.
        assertEquals(6, loaded.getHands().cardinality());
    }

    @Test
    public void emptyAndDuplicateNames() {
        SaveLoadActivity a = open(range(10));
        EditText name = a.findViewById(R.id.lSaveLoadNameET);
        // Pressing done with an empty name shows the empty-name message instead of saving.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.range_name_cant_be_empty), Ui.snackbarText(a));

        name.setText("Ten");
        a.findViewById(R.id.lSaveLoadSaveButton).performClick();
        // A second range of 20 hands with the same name in the same folder hits the duplicate
        // check.
        SaveLoadActivity b = open(range(20));
        ((EditText) b.findViewById(R.id.lSaveLoadNameET)).setText("Ten");
        b.findViewById(R.id.lSaveLoadSaveButton).performClick();
        assertEquals(b.getString(R.string.save_load_range_exists), Ui.snackbarText(b));
        // On a duplicate the activity stays open and waits for the snackbar's choice.
        assertFalse(b.isFinishing());
        // override replaces the saved range
        ((TextView) b.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        assertEquals(SaveLoadActivity.RESULT_CODE_RANGE_SAVED, shadowOf(b).getResultCode());
        SaveLoadActivity c = open(range(20));
        // The overwritten range now holds 20 hands: 20 of 1326 is about 1.508%, shown as 1.5%.
        assertEquals("1.5%", ((TextView) row(c, R.id.lSavedRangeName, "Ten").findViewById(R.id.lSavedRangePercentText)).getText().toString());
    }
}
