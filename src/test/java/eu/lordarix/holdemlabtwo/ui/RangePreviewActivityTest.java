/*
 * Opens RangePreviewActivity with ranges built from hand groups and reads its grid, counters and
 * buttons. The grid is a ViewGroup of rows, 13 cells each, and every cell's second child shows
 * either the group name or its combination count. The first test covers the name and count display
 * and the card-removal switch; the second covers hit previews, where a separate hand range is
 * highlighted and the positive, third-action and back routes each finish the activity with their
 * own result code.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.poker.Hand;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.hitspreview.RangePreviewActivity;
import java.time.Duration;
import java.util.BitSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangePreviewActivityTest {

    /**
     * Group indices in the 13 by 13 grid; 0, 14 and 28 are row 0 column 0, row 1 column 1 and row
     * 2 column 2.
     */
    private static final int AA = 0, KK = 14, QQ = 28;

    private RangePreviewActivity activity;

    /**
     * ORs the bits of every listed hand group into one Range, so groups(AA, KK) holds all combos
     * of both groups.
     */
    private static Range groups(int... ids) {
        BitSet bits = new BitSet();
        for (int id : ids) bits.or(Static.Companion.getALL_HAND_GROUPS()[id].getBitsValue());
        return new Range(bits);
    }

    private static Intent intent(Range range) {
        // All three extras are always set; the selectable range is the full range, so no combo is
        // greyed out.
        return new Intent(RuntimeEnvironment.getApplication(), RangePreviewActivity.class)
                .putExtra("arg.range", range)
                .putExtra("arg.selectable.range", Static.Companion.getRANGE_ALL_SELECTED())
                .putExtra("arg.name", "Range");
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(RangePreviewActivity.class, intent).setup().get();
    }

    private ViewGroup cell(int group) {
        ViewGroup grid = activity.findViewById(R.id.lRangePreviewRangeView);
        // Row index is group / 13 and column is group % 13; for KK, 14 gives row 1, column 1.
        return (ViewGroup) ((ViewGroup) grid.getChildAt(group / 13)).getChildAt(group % 13);
    }

    private String name(int group) {
        return ((TextView) cell(group).getChildAt(1)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, lets the main looper run for one second of fake time, requires the activity to be
     * finishing and returns its result code.
     */
    private int click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void rangeShowsNamesOrNumbersAndCardRemovalOnPreflop() {
        // Starts from every hand and clears each one that contains card id 48, giving the
        // removal-effect range.
        BitSet withoutAs = (BitSet) Static.Companion.getRANGE_ALL_SELECTED().getHands().clone();
        for (Hand hand : Static.Companion.getALL_HANDS()) {
            if (hand.getCard1().getId() == 48 || hand.getCard2().getId() == 48) withoutAs.clear(hand.getId());
        }
        start(intent(groups(AA, KK)).putExtra("arg.removal.effect.range", new Range(withoutAs)));
        assertEquals("Range", text(R.id.lRangePreviewModalName));
        // Two groups of 6 combos each give 12 of all 1326 combos.
        assertEquals("(12/1326)", text(R.id.lRangePreviewCombinations));
        assertEquals("AA", name(AA));
        activity.findViewById(R.id.lRangePreviewCombinationsSwitch).performClick();
        // After the switch, cells show counts: AA shows 6, while QQ, outside the range, still
        // shows its name.
        assertEquals("6", name(AA));
        assertEquals("QQ", name(QQ));

        activity.findViewById(R.id.lRangePreviewRemovalEffectSwitch).performClick();
        // With removal on, only hands in the removal range count: 12 drops to 9 and the total to
        // 1275, and AA drops from 6 to 3.
        assertEquals("(9/1275)", text(R.id.lRangePreviewCombinations));
        assertEquals("3", name(AA));
        assertEquals(Activity.RESULT_CANCELED, click(R.id.lRangePreviewBackButton));

        start(intent(groups(AA)));
        // A range opened without a removal-effect extra hides the removal controls.
        assertEquals(View.GONE, activity.findViewById(R.id.lRangePreviewRemovalEffectContainer).getVisibility());
    }

    @Test
    public void hitPreviewHighlightsTheItemsCombosAndAnswersEachAction() {
        // The hand range is QQ, outside the main range, so none of its 6 combos are already
        // selected.
        Intent hit = intent(groups(AA, KK))
                .putExtra("arg.hand.range", groups(QQ))
                .putExtra("arg.positive.action.name", "Add")
                .putExtra("arg.third.action.type", RangePreviewActivity.THIRD_ACTION_TYPE_ADD);
        start(hit);
        // The hand range's cells use the highlighted background, while cells of the main range use
        // the selected one.
        assertEquals(R.drawable.background_cell_highlighted, shadowOf(cell(QQ).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.background_cell_selected, shadowOf(cell(KK).getBackground()).getCreatedFromResId());
        assertEquals("0 of 6 combos already selected", text(R.id.lRangePreviewAlreadySelectedTv));
        assertEquals("Add", text(R.id.lRangePreviewPositiveButton));
        assertEquals(Activity.RESULT_OK, click(R.id.lRangePreviewPositiveButton));

        start(hit);
        // Each action finishes the activity, so a fresh start is needed before trying the next
        // action.
        assertEquals(RangePreviewActivity.RESULT_THIRD_ACTION, click(R.id.lRangePreviewThirdActionImageButton));

        start(hit);
        // Back uses its own route but must still cancel and finish, like the back button.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
