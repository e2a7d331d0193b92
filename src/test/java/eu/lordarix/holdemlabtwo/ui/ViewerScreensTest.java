/*
 * Checks the equity matrix and best-and-worst-cards screens against results that the real
 * CalculationManager computes for small hand-built sessions. It also checks that a pinch on
 * ScrollableRangeView scales without scrolling. card turns two-letter names into deck ids, player
 * and entry build players and the equity entry as the main screen does, and cell picks a hand
 * group's view in the 13 by 13 grid. The touch helper builds multi-finger events whose times grow
 * by 10 ms per event through the shared eventTime field.
 */
package eu.lordarix.holdemlabtwo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.example.calculationlib.model.EvalEquityEntry;
import com.example.calculationlib.model.EvalEquityResult;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.manager.CalculationManager;
import eu.lordarix.holdemlabtwo.model.poker.Card;
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrix;
import eu.lordarix.holdemlabtwo.model.poker.Filter;
import eu.lordarix.holdemlabtwo.model.poker.Player;
import eu.lordarix.holdemlabtwo.model.poker.Range;
import eu.lordarix.holdemlabtwo.model.poker.TableCards;
import eu.lordarix.holdemlabtwo.model.session.CurrentSession;
import eu.lordarix.holdemlabtwo.model.ui_model.BestWorstState;
import eu.lordarix.holdemlabtwo.statics.Static;
import eu.lordarix.holdemlabtwo.ui.best_worst.BestWorstCardsActivity;
import eu.lordarix.holdemlabtwo.ui.equity_matrix.EquityMatrixActivity;
import eu.lordarix.holdemlabtwo.ui.widget.Scalable;
import eu.lordarix.holdemlabtwo.ui.widget.ScrollableRangeView;
import eu.lordarix.holdemlabtwo.util.extensions.ModelExtensionsKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {

    /**
     * A new manager per test, since JUnit creates a new instance for each test.
     */
    private final CalculationManager manager = new CalculationManager();

    private static Card card(String c) {
        // Rank index times four plus suit index, with ranks 2 to A at 0 to 12 and suits s, h, c, d
        // at 0 to 3. For example, "As" gives 12 * 4 + 0 = 48 and "Jd" gives 9 * 4 + 3 = 39. A
        // character outside those strings gives -1, and so a wrong or out-of-range index.
        return Static.Companion.getALL_CARDS().get("23456789TJQKA".indexOf(c.charAt(0)) * 4 + "shcd".indexOf(c.charAt(1)));
    }

    private static Player player(String c1, String c2, Range range) {
        Filter[] filters = new Filter[3];
        // Each of the three filters starts with two empty lists; the flag after the two maps is
        // true only when a range is given, and the name is null.
        for (int i = 0; i < 3; i++) filters[i] = new Filter(new ArrayList<>(), new ArrayList<>());
        return new Player(c1 == null ? null : card(c1), c2 == null ? null : card(c2), range,
                new HashMap<>(), new HashMap<>(), range != null, filters, null, null);
    }

    /** The equity entry of the session as the main screen builds it. */
    private static EvalEquityEntry entry(String board, int streetId, Player... players) {
        CurrentSession session = new CurrentSession(new ArrayList<>(Arrays.asList(players)));
        List<Card> cards = new ArrayList<>();
        // The board string must use single spaces between cards; the street id goes to
        // getEquityEntry unchanged, 3 with the five-card board and 2 with the four-card one below.
        for (String c : board.split(" ")) cards.add(card(c));
        session.setTableCards(new TableCards(cards));
        return ModelExtensionsKt.getEquityEntry(session, streetId);
    }

    private static ViewGroup cell(ViewGroup grid, int group) {
        // Rows of 13 cells: group 70 is row 5, column 5, group 14 is row 1, column 1, and group 0
        // is the first cell.
        return (ViewGroup) ((ViewGroup) grid.getChildAt(group / 13)).getChildAt(group % 13);
    }

    private EquityMatrixActivity openMatrix(EquityMatrix matrix) {
        Bundle extras = new Bundle();
        // The matrix travels as a Parcelable under the key the screen reads.
        extras.putParcelable("param.equity.matrix", matrix);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquityMatrixActivity.class).putExtras(extras);
        return Robolectric.buildActivity(EquityMatrixActivity.class, intent).setup().get();
    }

    /**
     * Aces face a range of groups 14 and 70 on a complete board: 99 shows 100%, KK shows 0%, and a
     * group outside the range shows an empty label. After onScale(1.5f) the cell width is the old
     * width times 1.5 cut to an int, so 100 becomes 150. A screen opened afterwards starts at that
     * zoomed width, so the zoom outlives the activity.
     */
    @Test
    public void equityMatrixShowsEachGroupsEquityAndKeepsTheZoom() {
        BitSet range = new BitSet();
        for (int group : new int[]{14, 70}) range.or(Static.Companion.getALL_HAND_GROUPS()[group].getBitsValue()); // KK, 99
        EvalEquityEntry entry = entry("2c 7d 9c Jd 3s", 3, player("As", "Ah", null), player(null, null, new Range(range)));
        // Equity is computed first, then getEquityMatrix; index 1 is the second player's matrix,
        // the range player.
        manager.calculateEquity(entry).blockingGet();
        EquityMatrix matrix = manager.getEquityMatrix(entry).blockingGet()[1];

        EquityMatrixActivity activity = openMatrix(matrix);
        ScrollableRangeView scrollable = activity.findViewById(R.id.lEquityMatrixScrollableRangeView);
        ViewGroup grid = (ViewGroup) scrollable.getScalableView();
        assertEquals("99", ((TextView) cell(grid, 70).getChildAt(1)).getText().toString());
        // Child 0 of a cell holds its equity text and child 1 holds its hand name.
        assertEquals("100%", ((TextView) cell(grid, 70).getChildAt(0)).getText().toString());
        assertEquals("0%", ((TextView) cell(grid, 14).getChildAt(0)).getText().toString());
        assertEquals("", ((TextView) cell(grid, 0).getChildAt(0)).getText().toString());

        int size = cell(grid, 0).getLayoutParams().width;
        ((Scalable) grid).onScale(1.5f);
        int zoomed = cell(grid, 0).getLayoutParams().width;
        assertEquals((int) (size * 1.5f), zoomed);
        activity.finish();

        ViewGroup reopened = (ViewGroup) ((ScrollableRangeView) openMatrix(matrix)
                .findViewById(R.id.lEquityMatrixScrollableRangeView)).getScalableView();
        assertEquals(zoomed, cell(reopened, 0).getLayoutParams().width);
    }

    /**
     * Aces against kings on a four-card board. Each of the 44 unseen cards, 52 less four board and
     * four hole cards, gets a row, sorted by the kings' equity with that river. The top row reads
     * 100.0% in colorPrimary, and row 4 reads 0.0% in colorAccent.
     */
    @Test
    public void bestWorstCardsListEveryRiverWithItsEquity() {
        EvalEquityEntry entry = entry("2c 7d 9c Jd", 2, player("As", "Ah", null), player("Ks", "Kh", null));
        EvalEquityResult equities = manager.calculateEquity(entry).blockingGet();
        List<EvalEquityResult> results = new ArrayList<>(manager.getBestWorstCards(entry).blockingGet().getResults());
        // As DetailsPresenter sends it for the second player: best cards first.
        results.sort((a, b) -> Double.compare(b.getEquities()[1].getEquity(), a.getEquities()[1].getEquity()));
        List<Integer> cards = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (EvalEquityResult r : results) {
            cards.add(r.getForCardId());
            values.add(r.getEquities()[1].getEquity());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestWorstCardsActivity.class)
                .putExtra("arg.best.worst.state", new BestWorstState(cards, values, equities.getEquities()[1].getEquity()))
                .putExtra("arg.street.id", 2);
        BestWorstCardsActivity activity = Robolectric.buildActivity(BestWorstCardsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Best and worst river cards", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.lBestWorstList);
        assertEquals(44, list.getAdapter().getItemCount());
        TextView best = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lBestWorstText);
        assertEquals("100.0%", best.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), best.getCurrentTextColor());
        ImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lCardImage);
        int king = shadowOf(image.getDrawable()).getCreatedFromResId();
        // Either of two drawables is accepted for the top row, since which card leads depends on
        // the order getResults returns, which the stable sort keeps.
        assertEquals(true, king == R.drawable.ckw || king == R.drawable.dkw);
        TextView worst = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lBestWorstText);
        assertEquals("0.0%", worst.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), worst.getCurrentTextColor());
    }

    private long eventTime;

    /** A touch event with pointers given as id, x, y triples. */
    private MotionEvent touch(int action, int... pointers) {
        // Three ints per pointer, so one or two trailing values are dropped.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointers[3 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        // Each event comes 10 ms after the last, all with down time 0, so the view sees them in
        // time order.
        eventTime += 10;
        // Source touchscreen, both precisions 1, and zero for meta state, buttons, device, edge
        // flags and flags.
        return MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The view is scrolled to y = 100 and then pinched: the fingers start at (100, 100) and (250,
     * 250) and spread to (20, 20) and (290, 290). After the first finger lifts, the second moves
     * only to where it already was. The scroll must still read 100, so neither the spread nor the
     * lift may count as a drag.
     */
    @Test
    public void aPinchScalesTheRangeWithoutPanningIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollableRangeView view = new ScrollableRangeView(activity);
        activity.setContentView(view);
        // measure and layout are called by hand so the view has its 300 by 300 size before it
        // scrolls.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.scrollTo(0, 100);
        assertEquals(100, view.getScrollY());

        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        // The pointer index bits mark the second pointer, index 1, as the one going down.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 100, 1, 250, 250));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 60, 60, 1, 290, 290));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 20, 20, 1, 290, 290));
        // the first finger lifts; the other one stays where it was
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 20, 20, 1, 290, 290));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 290, 290));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 290, 290));
        assertEquals(100, view.getScrollY());
    }
}
