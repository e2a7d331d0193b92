package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivity;
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SharedSessionsTest {
    @Rule public Ui ui = new Ui();

    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
    private final String[] id = new String[1];

    @Before
    public void sharedByBob() {
        app.getFireStoreManager().saveSession("Bob", "Bob's game", Sessions.fill(new CurrentSession(new ArrayList<>())))
                .subscribe(saved -> id[0] = saved);
        Ui.idle();
        app.getDatabaseManager().saveSharedSession(id[0], "Bob's game", "Bob", DateTime.now(), false);
    }

    private SessionPreviewActivity preview(Intent intent) {
        SessionPreviewActivity p = Robolectric.buildActivity(SessionPreviewActivity.class, intent).setup().get();
        Ui.idle();
        return p;
    }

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
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        SessionPreviewActivity p = preview(request.intent);
        assertEquals("Bob's game", ((TextView) p.findViewById(R.id.lSessionPreviewTitle)).getText().toString());
        p.findViewById(R.id.lSessionPreviewPositiveButton).performClick();
        Ui.settle();
        assertEquals(2, app.getCurrentSession().getPlayers().size());
        assertEquals("Villain", app.getCurrentSession().getPlayers().get(1).getName());

        shadowOf(a).receiveResult(request.intent, shadowOf(p).getResultCode(), null);
        Ui.idle();
        assertEquals(SharedSessionsActivity.RESULT_CODE_LOADED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharingWithoutProOpensTheModalAndFreesTheButtons() {
        Intent intent = new Intent(app, SessionPreviewActivity.class);
        new SessionPreviewActivityEntry(null, id[0], "Bob's game").putToIntent().invoke(intent);
        SessionPreviewActivity p = preview(intent);
        p.findViewById(R.id.lSessionPreviewThirdActionImageButton).performClick();
        Intent modal = shadowOf(p).getNextStartedActivity();
        assertEquals(PremiumModalActivity.class.getName(), modal.getComponent().getClassName());
        assertTrue(modal.getBooleanExtra(PremiumModalActivity.PARAM_BLOCKED_FEATURE, false));
        assertTrue(p.findViewById(R.id.lSessionPreviewPositiveButton).isEnabled());
        assertTrue(p.findViewById(R.id.lSessionPreviewThirdActionImageButton).isEnabled());
    }
}
