/*
 * Reads pro status from a ProVersionManager built on a bare Robolectric activity. status takes the
 * first emission of observeProStatus, and awaitStatus polls it while running the main looper until
 * the wanted state appears. Purchases come only from BillingTestHook, which the subscription test
 * turns on and resets.
 */
package eu.lordarix.holdemlabtwo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingTestHook;

import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager;
import eu.lordarix.holdemlabtwo.model.pro.ProStatus;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pro status through ProManager, as the screens create it, against the billing and ads stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ProVersionManagerTest {

    /**
     * The application is cast to HoldemLabApp to read its stored preferences, such as the
     * used-trial flag.
     */
    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ProStatus status(ProManager pro) {
        // blockingFirst waits for the first status, and the timeout turns a silent stream into an
        // error after five seconds.
        return pro.observeProStatus().timeout(5, TimeUnit.SECONDS).blockingFirst();
    }

    private static ProStatus awaitStatus(ProManager pro, boolean isProOn) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping for 20 ms each, about twenty
        // seconds. The last status is returned even if it never matched, so the caller's assertion
        // reports the failure.
        for (int i = 0; i < 1000 && status(pro).isProOn() != isProOn; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return status(pro);
    }

    @Test
    public void startsAndStaysUnpaidAgainstBilling() throws Exception {
        ProManager pro = new ProVersionManager(activity);
        assertFalse(status(pro).isProOn());

        pro.checkProStatus();
        pro.checkSubscriptions();
        assertFalse(awaitStatus(pro, false).isProOn());
        // A fresh manager also starts unpaid, so nothing stored turned pro on.
        assertFalse(status(new ProVersionManager(activity)).isProOn());

        // Only a purchase that billing reports turns it on.
        BillingTestHook.setPurchased(true);
        try {
            pro.checkSubscriptions();
            assertEquals(ProStatus.Type.SUBSCRIPTION, awaitStatus(pro, true).getType());
        } finally {
            // The purchased flag is reset in finally, so a failed assertion does not leave later
            // tests seeing a purchase.
            BillingTestHook.setPurchased(false);
        }
        pro.close();
    }

    @Test
    public void freeTrialGivesThirtyMinutesAndIsMarkedUsed() {
        ProManager pro = new ProVersionManager(activity);
        assertFalse(app.getPreferences().isFirstFreeVersionUsed());

        long before = System.currentTimeMillis();
        pro.getFreeTrial();
        ProStatus trial = status(pro);
        assertTrue(trial.isProOn());
        assertEquals(ProStatus.Type.ADVERTISMENT, trial.getType());
        // The extra second absorbs the time between before and the trial's start, before the
        // result is floored to whole minutes. For example, an expiration of before + 30 min gives
        // 30 min 1 s, which is 30.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(trial.getExpirationDate() - before + 1000);
        assertEquals(30, minutes);

        // The UI offers the trial only while this is false.
        assertTrue(app.getPreferences().isFirstFreeVersionUsed());
        // A new manager already sees pro on, so the trial outlives the instance that granted it.
        assertTrue(status(new ProVersionManager(activity)).isProOn());
        pro.close();
    }

    @Test
    public void showAdFailsWhenNoAdLoads() {
        ProManager pro = new ProVersionManager(activity);
        // test() subscribes and records the outcome, and any error passes, since no ad can load
        // here.
        pro.showAd().test().assertError(Throwable.class);
        assertFalse(status(pro).isProOn());
        pro.close();
    }
}
