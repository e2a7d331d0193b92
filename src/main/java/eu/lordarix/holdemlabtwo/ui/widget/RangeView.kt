/*
 * Shows the 169 starting-hand groups as a 13 by 13 grid of tappable cells, and colors each cell by
 * comparing the group's hand bit set with the selected, selectable and highlighted ranges.
 * initView builds the rows, cells and text views in row-major order, so index i in mCells,
 * mTextViews, Static.ALL_HAND_GROUPS and Static.GROUPS_NAMES refers to the same group. Callers
 * change mRange, mSelectableRange, mHighlightedRange or the active flags and then must call
 * refreshRange or refreshCell, because nothing repaints on assignment. Pinch scaling through
 * onScale clamps the cell size, saves it in preferences and lays the cells out again.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.calculationlib.utils.dimen
import com.example.calculationlib.utils.dip
import com.example.calculationlib.utils.px2dip
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.BitSetUtils
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class RangeView : LinearLayout, Scalable {

    var mRange: Range = Range()
    /**
     * One flag per cell index. refreshCell reads it by that index, so an array shorter than 169
     * passed to setActiveHands would throw for the higher indices.
     */
    var mActiveHandGroups = BooleanArray(169)
    var mSelectableRange = Static.RANGE_ALL_SELECTED
    var mHighlightedRange = Range()
    var groupClickListener: GroupClickListener? = null

    private val mRows = ArrayList<LinearLayout>()
    private val mCells = ArrayList<FrameLayout>()
    private val mTextViews = ArrayList<TextView>()
    private val mCombinationTextViews = ArrayList<TextView>()

    private var areSmallCells = false
    private var isCombinationNumberVisible = true
    var combinationInsteadNames = false

    /**
     * A property initializer runs before any constructor body, so initView can already read the
     * saved cell size from it.
     */
    private val prefsManager = PreferencesManager(context)
    private var cellSize = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    fun initView(attrs: AttributeSet? = null) {
        // The styleable values are read by position: index 0 is the small-cell flag and index 1 is
        // the bottom spacer flag. With null attrs the defaults are normal cells with a spacer.
        var a = context.obtainStyledAttributes(attrs, R.styleable.RangeView)
        areSmallCells = a.getBoolean(0, false)
        val hasbackground = a.getBoolean(1, true)
        a.recycle()

        orientation = VERTICAL
        // Small cells always use the fixed dimension. Only normal cells start from the size saved
        // by an earlier scaling.
        cellSize = if(areSmallCells) context.dimen(R.dimen.small_cell_size) else prefsManager.getCellSize()
        var textView: TextView

        // No count views exist yet, so this call only sets isCombinationNumberVisible. refreshCell
        // later applies that flag to each count view.
        showHideCombinationNumbers()

        // Runs 0 to 168 across the nested loops and indexes GROUPS_NAMES, the cell lists and the
        // listeners.
        var i = 0
        for (r in 0 .. 12) {
            val row = LinearLayout(context)
            row.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, cellSize)
            row.orientation = HORIZONTAL
            addView(row)
            mRows.add(row)

            for (c in 0 .. 12) {
                val cell = FrameLayout(context)
                cell.layoutParams = LayoutParams(cellSize, cellSize)
                row.addView(cell)


                textView = TextView(context)
                textView.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                textView.gravity = Gravity.CENTER
                textView.text = Static.GROUPS_NAMES[i]
                textView.textSize = if(areSmallCells) 7f else 10f
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary))

                // In small mode no count view is created, so mCombinationTextViews stays empty and
                // refreshCell checks its size before using it.
                if(!areSmallCells) {
                    val smallTextView = TextView(context)
                    smallTextView.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    smallTextView.setPadding(0, 0, context.dimen(R.dimen.offset_verysmall), context.dimen(R.dimen.offset_verysmall))
                    smallTextView.gravity = Gravity.BOTTOM or Gravity.END
                    smallTextView.setTextColor(Color.WHITE)
                    smallTextView.textSize = 8f
                    cell.addView(smallTextView)
                    mCombinationTextViews.add(smallTextView)
                }

                // The name view is added after the count view, so it is drawn on top.
                cell.addView(textView)

                mCells.add(cell)
                mTextViews.add(textView)

                // Kotlin lambdas capture a var by reference, so capturing i directly would give
                // every listener the final value 169. This copy fixes each cell's own index.
                val groupIndex = i

                cell.setOnClickListener {
                    groupClickListener?.onClickGroup(groupIndex)
                }

                cell.setOnLongClickListener {
                    groupClickListener?.onLongClickGroup(groupIndex)
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }

                i++
            }
        }

        // A zero-width view only adds height below the grid.
        if(hasbackground) {
            val marginView = View(context)
            marginView.layoutParams = ViewGroup.LayoutParams(0, context.dimen(R.dimen.selectrange_bottom_container_height))
            addView(marginView)
        }

        refreshRange()
    }

    private fun setCombinationNumbersVisible(isVisible: Boolean) {
        isCombinationNumberVisible = isVisible
        for (textView in mCombinationTextViews) {
            textView.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Visibility is updated before the layout params are replaced, and the new size is saved so
     * the next initView starts at it.
     */
    private fun resize() {
        showHideCombinationNumbers()
        prefsManager.setCellSize(cellSize)

        for(cell in mCells) {
            cell.layoutParams = LinearLayout.LayoutParams(cellSize, cellSize)
        }

        for(row in mRows) {
            row.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, cellSize)
        }
    }

    /**
     * The check has hysteresis: it toggles only when the state would change, unless forced, and at
     * exactly 35 dp neither branch runs. For example, a 30 dp cell with visible counts hides them.
     */
    private fun showHideCombinationNumbers(forceSetVisibility: Boolean = false) {
        if(context.px2dip(cellSize) < CELL_SIZE_TO_SHOW_COMBINATION
            && (isCombinationNumberVisible || forceSetVisibility)) {
            setCombinationNumbersVisible(false)
        } else if(context.px2dip(cellSize) > CELL_SIZE_TO_SHOW_COMBINATION
            && (!isCombinationNumberVisible || forceSetVisibility)) {
            setCombinationNumbersVisible(true)
        }
    }

    /**
     * Both callbacks receive the row-major group index, 0 to 168.
     */
    interface GroupClickListener{
        fun onClickGroup(handGroupId: Int)
        fun onLongClickGroup(handGroupId: Int)
    }

    /**
     * Stores the array itself without repainting.
     */
    fun setActiveHands(activeHands: BooleanArray) {
        mActiveHandGroups = activeHands
    }

    fun refreshRange() {
        for(i in 0 .. Static.ALL_HAND_GROUPS.lastIndex) {
            refreshCell(i)
        }
    }

    /**
     * The branches are tested in priority order: full highlight, partial highlight, nothing
     * selectable, all selected, none selected, some selected. For example, in a group of 6 hands
     * that are all selectable, 6 selected gives all selected and 3 selected gives partial.
     */
    fun refreshCell(i: Int) {
        val groupRange = Static.ALL_HAND_GROUPS[i].bitsValue
        val selectedInGroup = BitSetUtils.and(groupRange, mRange.hands)
        val selectableInGroup = BitSetUtils.and(groupRange, mSelectableRange.hands)
        val highlightedRangeInGroup = BitSetUtils.and(mHighlightedRange.hands, groupRange, mSelectableRange.hands)

        val selectedInGroupCardinality = selectedInGroup.cardinality()
        val highlightedRangeInGroupCardinality = highlightedRangeInGroup.cardinality()

        // The highlighted set is already intersected with the selectable range, so equality means
        // every selectable hand in the group is highlighted.
        if(highlightedRangeInGroupCardinality > 0 && highlightedRangeInGroup == selectableInGroup) {
            // All in group are highlighted
            mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_highlighted)
            mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.white))
        } else if(highlightedRangeInGroupCardinality > 0) {
            // Some are highlighted
            mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_partial_highlighted)
        } else if(BitSetUtils.and(groupRange, mSelectableRange.hands).cardinality() == 0) {
            // Nothing is selectable
            mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_disabled)
            if(!areSmallCells) mCombinationTextViews[i].gone()
            return
        } else if(selectedInGroup == selectableInGroup) {
            // All are selected
            if(mActiveHandGroups[i])
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_highlighted)
            else
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_selected)
            mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.white))
        } else if(selectedInGroupCardinality == 0) {
            // An active group overrides the empty-selection look.
            if(mActiveHandGroups[i]) {
                // None is selected but highlighted (active)
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_highlighted)
                mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                // None is selected and not highlighted
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell)
                mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            }
        } else {
            if(mActiveHandGroups[i]) {
                // Some are selected but highlighted (active)
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_highlighted)
            } else {
                // Some are selected and not highlighted
                mCells[i].background = ContextCompat.getDrawable(context, R.drawable.background_cell_partial)
            }
            mTextViews[i].setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        // Set text
        mTextViews[i].text = if(combinationInsteadNames && highlightedRangeInGroupCardinality > 0) // highlightedRangeInGroup always should be subset of selectableRange
            highlightedRangeInGroupCardinality.toString() else
            if(combinationInsteadNames && selectedInGroupCardinality > 0) selectedInGroupCardinality.toString() else Static.GROUPS_NAMES[i]

        // Set number of combination
        if(mCombinationTextViews.size > i) {
            mCombinationTextViews[i].text = selectedInGroupCardinality.toString()
            mCombinationTextViews[i].visibleOrInvisible(isCombinationNumberVisible)
        }
    }

    // Never consumes the touch event
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The base handling still runs, but returning false reports the event as not consumed.
        super.onTouchEvent(event)
        return false
    }

    override fun onScale(scaleFactor: Float) {
        // The size is multiplied and then clamped in dp. For example, at density 2, 40 px is 20
        // dp, which is below 25, so the size becomes dip(25), or 50 px.
        cellSize = (cellSize * scaleFactor).toInt()
        if(context.px2dip(cellSize) < MINIMUM_CELL_SIZE) cellSize = context.dip(MINIMUM_CELL_SIZE)
        if(context.px2dip(cellSize) > MAXIMUM_CELL_SIZE) cellSize = context.dip(MAXIMUM_CELL_SIZE)
        resize()
    }

    companion object {
        const val CELL_SIZE_TO_SHOW_COMBINATION = 35
        const val MAXIMUM_CELL_SIZE = 60
        const val MINIMUM_CELL_SIZE = 25

        /**
         * Drawable resource ids under short names, matching the backgrounds that refreshCell
         * assigns.
         */
        const val NORMAL = R.drawable.background_cell
        const val DISABLED = R.drawable.background_cell_disabled
        const val PARTIAL = R.drawable.background_cell_partial
        const val SELECTED = R.drawable.background_cell_selected
        const val HIGHLIGHTED = R.drawable.background_cell_highlighted
        const val PARTIAL_HIGHLIGHTED = R.drawable.background_cell_partial_highlighted
    }
}
