package eu.lordarix.holdemlabtwo.ui.select_range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.ui.save_load_range.SaveLoadActivity;
import eu.lordarix.holdemlabtwo.ui.widget.RangeView;
import eu.lordarix.holdemlabtwo.ui.widget.SuitsContainerView;
import java.util.BitSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectRangeActivityTest {

    private static SelectRangeActivity open(boolean random) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRangeActivity.class)
                .putExtra("arg.select.range.title", "Range: Preflop")
                .putExtra("arg.select.range.range", new Range(new BitSet()))
                .putExtra("arg.select.range.random.mode", random)
                .putExtra("arg.select.range.player.id", 2);
        return Robolectric.buildActivity(SelectRangeActivity.class, intent).setup().get();
    }

    private static View cell(RangeView grid, int group) {
        return ((ViewGroup) grid.getChildAt(group / 13)).getChildAt(group % 13);
    }

    private static String combos(Activity a) {
        return ((TextView) a.findViewById(R.id.lSelectModeCombinationsTv)).getText().toString();
    }

    /** Moves the seekbar one step to the right the way a user's key press does. */
    private static void seekOneStep(Activity a) {
        SeekBar seekBar = a.findViewById(R.id.lSelectModeSeekBar);
        seekBar.setProgress(0);
        seekBar.setKeyProgressIncrement(1);
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void selectsGroupsBestHandsAndSuitsLoadsARangeAndReturnsIt() {
        SelectRangeActivity a = open(false);
        RangeView grid = a.getRangeView();
        cell(grid, 0).performClick();                       // AA
        assertEquals("6 / 1326 combos", combos(a));
        cell(grid, 0).performClick();
        assertEquals("0 / 1326 combos", combos(a));
        cell(grid, 28).performLongClick();                  // QQ: AA, KK and QQ
        assertEquals("18 / 1326 combos", combos(a));

        seekOneStep(a);                                     // best 1/221 of the hands: AA
        assertEquals("6 / 1326 combos", combos(a));

        TabLayout tabs = a.findViewById(R.id.lSelectRangeTabs);
        tabs.getTabAt(1).select();
        cell(grid, 13).performClick();                      // AKo becomes active for suits
        SuitsContainerView offsuited = a.findViewById(R.id.lActivitySelectSuitsOffsuited);
        assertEquals(View.VISIBLE, offsuited.getVisibility());
        offsuited.getSuitsViewList().get(0).performClick(); // one suit combination of AKo
        assertEquals("7 / 1326 combos", combos(a));
        tabs.getTabAt(0).select();

        ShadowActivity shadow = shadowOf(a);
        shadow.clickMenuItem(R.id.menuitem_load);
        ShadowActivity.IntentForResult load = shadow.getNextStartedActivityForResult();
        assertEquals(SaveLoadActivity.class.getName(), load.intent.getComponent().getClassName());
        BitSet loaded = new BitSet();
        loaded.set(0, 100);
        shadow.receiveResult(load.intent, 101, new Intent().putExtra("result.range", new Range(loaded)));
        assertEquals("100 / 1326 combos", combos(a));

        shadow.clickMenuItem(R.id.menuitem_accept);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(loaded, ((Range) shadow.getResultIntent().getParcelableExtra("result.range")).getHands());
        assertEquals(2, shadow.getResultIntent().getIntExtra("result.playerId", -1));
    }

    @Test
    public void randomModeSelectsTheShareAndAnEmptyRangeIsReturnedAsIs() {
        SelectRangeActivity a = open(true);
        seekOneStep(a);
        assertEquals("6 / 1326 combos", combos(a));

        SelectRangeActivity empty = open(false);
        shadowOf(empty).clickMenuItem(R.id.menuitem_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertEquals(0, ((Range) shadowOf(empty).getResultIntent().getParcelableExtra("result.range")).getHands().cardinality());
    }
}
