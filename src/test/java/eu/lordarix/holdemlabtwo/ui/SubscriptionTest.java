/*
 * Checks the subscription screen against the billing test hook. While no purchase is set, tapping
 * the monthly option leaves the screen open and Pro off. Once the hook reports a purchase, a new
 * screen shows the monthly price, and the tap closes it and stores a Pro status of type
 * SUBSCRIPTION.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import com.android.billingclient.api.BillingTestHook;
import eu.lordarix.holdemlabtwo.manager.PreferencesManager;
import eu.lordarix.holdemlabtwo.model.pro.ProStatus;
import eu.lordarix.holdemlabtwo.ui.subscription.SubscriptionActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Rule public Ui ui = new Ui();

    /**
     * The hook's flag stays set across tests, so each test ends unpaid.
     */
    @After
    public void unpaid() {
        BillingTestHook.setPurchased(false);
    }

    /** The monthly card: content, the dimmed container, the card, its column, then title bar, monthly. */
    private static ViewGroup monthly(SubscriptionActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The indexes follow the layout's nesting, so reordering those views changes what this
        // returns.
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        return (ViewGroup) column.getChildAt(1);
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsOnlyWhenPaid() {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Ui.idle();
        monthly(a).performClick();
        // Settling gives the unpaid purchase flow time to end before the test checks that the
        // screen stayed open.
        Ui.settle();
        assertFalse(a.isFinishing());
        assertFalse(new PreferencesManager(a).getProStatus().isProOn());

        BillingTestHook.setPurchased(true);
        // A fresh screen is built so its setup runs with the purchase set.
        SubscriptionActivity b = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Ui.idle();
        // Child 1 of the monthly row holds the price text.
        assertEquals("1.99 USD", ((android.widget.TextView) monthly(b).getChildAt(1)).getText().toString());
        monthly(b).performClick();
        Ui.settle();
        assertTrue(b.isFinishing());
        ProStatus status = new PreferencesManager(b).getProStatus();
        assertTrue(status.isProOn());
        assertEquals(ProStatus.Type.SUBSCRIPTION, status.getType());
    }
}
