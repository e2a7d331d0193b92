/*
 * Runs the call equity screen in Robolectric. The pot and the call are entered one step each, and
 * the floating button moves on. The result rows show the needed equity, the player equity passed
 * in the intent, and the average profit. Helpers read the views of whichever fragment sits in the
 * form container, and each typed value or click is followed by a one second idle so the screen has
 * reacted before the assertions run. Tests cover editing a result row, validation errors with the
 * hidden button, recreation, and launching without a player equity.
 */
package eu.lordarix.holdemlabtwo.ui.call_equity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallEquityActivityTest {
    /**
     * Reassigned after recreation, so the helpers read the new instance.
     */
    private CallEquityActivity activity;

    /**
     * The equity extra is put only when given; null launches the screen without a player equity.
     */
    private void launch(Float equity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallEquityActivity.class);
        if (equity != null) intent.putExtra("arg.call.equity.players.equity", equity);
        activity = Robolectric.buildActivity(CallEquityActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Advances the main looper's clock by one second, running tasks delayed up to then as well as
     * those already due.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of the fragment on top of the form container. */
    private View step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lActivityFormContentContainer).getView();
    }

    private String title() {
        return ((TextView) step().findViewById(R.id.lFormHeaderTitle)).getText().toString();
    }

    /**
     * Sets the text, then idles so validation and the button's visibility catch up.
     */
    private void type(String text) {
        ((EditText) step().findViewById(R.id.lEnterValueEditText)).setText(text);
        idle();
    }

    private CharSequence error() {
        return ((TextInputLayout) step().findViewById(R.id.lEnterValueTextInputLayout)).getError();
    }

    private int fabVisibility() {
        return activity.findViewById(R.id.lActivityFormFab).getVisibility();
    }

    private void next() {
        activity.findViewById(R.id.lActivityFormFab).performClick();
        idle();
    }

    private ResultRowView row(int id) {
        return step().findViewById(id);
    }

    /**
     * The edit control is taken to be the last child of the row's first child. Clicking it returns
     * to that value's step.
     */
    private void edit(int rowId) {
        ViewGroup content = (ViewGroup) row(rowId).getChildAt(0);
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void potThenCallGiveNeededEquityAndProfitAndRowsGoBackToTheirStep() {
        launch(0.5f);
        assertEquals(activity.getString(R.string.call_equity_pot_title), title());
        type("100");
        next();
        assertEquals(activity.getString(R.string.call_equity_call_title), title());
        type("50");
        next();

        assertEquals("100", row(R.id.lCallResultPotSize).getValueString());
        assertEquals("50", row(R.id.lCallResultCallSize).getValueString());
        // 50 / (100 + 50)
        assertEquals("33.3%", row(R.id.lCallResultNeededEquity).getValueString());
        assertEquals("50.0%", row(R.id.lCallResultYourEquity).getValueString());
        // 0.5 * 100 - 0.5 * 50
        assertEquals("25", row(R.id.lCallResultAvarageProfit).getValueString());
        // With the results shown the button is hidden; editing a row brings it back.
        assertEquals(View.GONE, fabVisibility());

        edit(R.id.lCallResultCallSize);
        assertEquals(activity.getString(R.string.call_equity_call_title), title());
        assertEquals(View.VISIBLE, fabVisibility());
        type("100");
        next();
        // 100 / (100 + 100)
        assertEquals("50.0%", row(R.id.lCallResultNeededEquity).getValueString());
        // 0.5 * 100 - 0.5 * 100
        assertEquals("0", row(R.id.lCallResultAvarageProfit).getValueString());

        edit(R.id.lCallResultPotSize);
        assertEquals(activity.getString(R.string.call_equity_pot_title), title());
        assertEquals(View.VISIBLE, fabVisibility());
    }

    @Test
    public void aValueTypedWhileNextHidesShowsItAgain() {
        launch(0.5f);
        type("100");
        ((EditText) step().findViewById(R.id.lEnterValueEditText)).setText("");
        type("120");
        assertEquals(View.VISIBLE, fabVisibility());
    }

    @Test
    public void aRecreatedScreenStartsAgainAtThePot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallEquityActivity.class);
        // Launched with no equity extra.
        ActivityController<CallEquityActivity> controller = Robolectric.buildActivity(CallEquityActivity.class, intent).setup();
        activity = controller.get();
        type("100");
        next();
        // Recreated after the pot step was passed.
        activity = controller.recreate().get();
        idle();
        // The recreated screen holds one back stack entry and is back on the pot step, and the
        // flow still goes on from there.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(activity.getString(R.string.call_equity_pot_title), title());
        type("100");
        next();
        assertEquals(activity.getString(R.string.call_equity_call_title), title());
    }

    @Test
    public void wrongValuesShowTheirErrorAndHideNext() {
        launch(0.5f);
        // A valid value shows the button first, so each case below proves it hides again.
        type("100");
        assertEquals(View.VISIBLE, fabVisibility());
        type("abc");
        assertEquals(activity.getString(R.string.enter_value_error_wrong_format), error().toString());
        assertEquals(View.GONE, fabVisibility());
        type("-5");
        assertEquals(activity.getString(R.string.enter_value_error_must_be_positive), error().toString());
        assertEquals(View.GONE, fabVisibility());
        // An empty field sets no error but still hides the button, and so does zero.
        type("");
        assertNull(error());
        assertEquals(View.GONE, fabVisibility());
        type("0");
        assertEquals(View.GONE, fabVisibility());

        type("100");
        next();
        // a call above the pot
        type("150");
        assertEquals(activity.getString(R.string.enter_value_error_to_large), error().toString());
        assertEquals(View.GONE, fabVisibility());
    }

    @Test
    public void withoutAPlayerEquityOnlyTheNeededEquityIsShown() {
        // Pot 100 and call 100 with no equity extra give a needed equity of 100 / 200 = 50%, and
        // only that row stays visible.
        launch(null);
        type("100");
        next();
        type("100");
        next();
        assertEquals("50.0%", row(R.id.lCallResultNeededEquity).getValueString());
        assertEquals(View.GONE, row(R.id.lCallResultYourEquity).getVisibility());
        assertEquals(View.GONE, row(R.id.lCallResultAvarageProfit).getVisibility());
    }
}
