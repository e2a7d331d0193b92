/*
 * Checks the share form end to end. A two-letter owner name is refused with an error on its field
 * and nothing is started. A longer name then stores one shared session locally and starts a send
 * intent whose text is a link that resolves back to that session's Firestore id. The Ui rule runs
 * io scheduler work inline, so idling the main looper is enough to see its results.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import com.google.android.material.textfield.TextInputLayout;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager;
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession;
import eu.lordarix.holdemlabtwo.ui.shareform.ShareFormActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFormTest {
    @Rule public Ui ui = new Ui();

    @Test
    public void shortNamesAreRefusedThenTheSessionIsSharedByLink() {
        HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
        // Fills the app's own current session, the one the form shares.
        Sessions.fill(app.getCurrentSession());
        ShareFormActivity a = Robolectric.buildActivity(ShareFormActivity.class).setup().get();
        EditText owner = a.findViewById(R.id.lShareFormPlayerNameEditText);
        owner.setText("Al");
        ((EditText) a.findViewById(R.id.lShareFormSessionNameEditText)).setText("Sunday");
        a.findViewById(R.id.lShareFormShareButton).performClick();
        assertEquals(a.getString(R.string.share_form_short_name_error),
                ((TextInputLayout) a.findViewById(R.id.lShareFormPlayerNameInputLayout)).getError().toString());
        // Only the owner field shows an error; the session name "Sunday" passed.
        assertNull(((TextInputLayout) a.findViewById(R.id.lShareFormSessionNameInputLayout)).getError());
        assertNull(shadowOf(a).getNextStartedActivity());

        owner.setText("Alice");
        a.findViewById(R.id.lShareFormShareButton).performClick();
        // Settling for a second lets the save and its follow-up work finish before the database is
        // read.
        Ui.settle();
        // true asks for sessions shared by the user, as SharedSessionsTest stores the user's own
        // entries with true.
        List<DBSharedSession> sent = app.getDatabaseManager().getAllSharedSessions(true);
        assertEquals(1, sent.size());
        assertEquals("Sunday", sent.get(0).getName());
        assertEquals("Alice", sent.get(0).getPlayerName());

        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // the shared link leads back to the stored session
        String[] id = new String[1];
        new DynamicLinksManager().checkLinkAndGetSessionId(new Intent(Intent.ACTION_VIEW, Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT))))
                .subscribe(found -> id[0] = found.getValue());
        // Idling delivers the lookup's result before the compare.
        Ui.idle();
        assertEquals(sent.get(0).getFireStoreId(), id[0]);
    }
}
