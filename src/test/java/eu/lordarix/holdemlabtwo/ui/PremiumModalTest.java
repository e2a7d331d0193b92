/*
 * Drives the premium modal through its first-use flow: the free trial offer, the switch to the
 * ad-and-subscription offer after the trial is taken, the countdown shown for the trial, the start
 * of SubscriptionActivity from the primary button, and the message shown when the ad button finds
 * no ad loaded.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity;
import eu.lordarix.holdemlabtwo.ui.subscription.SubscriptionActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumModalTest {
    @Rule public Ui ui = new Ui();

    private static String text(PremiumModalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void freeTrialOnceThenAdAndSubscription() {
        PremiumModalActivity a = Robolectric.buildActivity(PremiumModalActivity.class).setup().get();
        Ui.idle();
        assertEquals(a.getString(R.string.premium_get_first_free_pro_title), text(a, R.id.lPremiumModalTitle));
        // Before the trial is used only the primary button is offered; the secondary button is
        // gone.
        assertEquals(View.GONE, a.findViewById(R.id.lPremiumModalSecondaryButton).getVisibility());
        Button primary = a.findViewById(R.id.lPremiumModalPrimaryButton);
        assertEquals(a.getString(R.string.premium_first_free_button), primary.getText().toString());

        // Taking the free trial changes the title and reveals the timer.
        primary.performClick();
        Ui.idle();
        assertEquals(a.getString(R.string.premium_modal_pro_from_ad_title), text(a, R.id.lPremiumModalTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lPremiumModalTimer).getVisibility());
        // the first tick is posted from a background thread, so it may come after idle()
        StartActivityTest.waitFor(() -> text(a, R.id.lPremiumModalTimer).matches("29:[0-5]\\d|30:00"));
        // the trial is offered once: the primary button now offers the subscription
        assertEquals(a.getString(R.string.premium_subscription_button), primary.getText().toString());
        primary.performClick();
        // The second press of the same primary button must start SubscriptionActivity, read from
        // the shadow's next started intent.
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // no ad loads, so the ad button tells so
        a.findViewById(R.id.lPremiumModalSecondaryButton).performClick();
        assertEquals(a.getString(R.string.ad_not_loaded), Ui.snackbarText(a));
    }
}
