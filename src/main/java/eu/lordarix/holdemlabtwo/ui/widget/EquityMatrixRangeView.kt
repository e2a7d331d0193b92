/*
 * Draws a 13 by 13 grid of hand-group cells. Each cell's background is tinted by its equity and
 * its corner shows an equity percentage, and pinch scaling resizes every cell. initView builds the
 * rows, cells and per-cell views once and stores them in parallel lists. Assigning equityMatrix
 * first resets every cell, then colours and labels the cells it lists. onScale clamps the new
 * size, and resize saves it and may switch the percent text between whole numbers and two
 * decimals.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.calculationlib.utils.dimen
import com.example.calculationlib.utils.dip
import com.example.calculationlib.utils.px2dip

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrix
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrixCell
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString

class EquityMatrixRangeView : LinearLayout, Scalable {

    companion object {
        const val MINIMUM_CELL_SIZE = 35
        const val MAXIMUM_CELL_SIZE = 65
        const val CELL_SIZE_TO_SHOW_DECIMAL_PLACES = 45
        const val DECIMAL_PLACES = 2
        const val COLOR_INTENSITY = 180
    }

    /**
     * Cells that the new matrix does not list keep the reset look of a white background and a gray
     * name. Assigning null leaves the whole grid in that state.
     */
    var equityMatrix: EquityMatrix? = null
        set(value) {
            field = value
            resetViews()
            value?.matrix?.forEach {
                // Below 50% the cell goes from red towards yellow, above it from yellow towards green
                if (it.equity < .5)
                    // Worked values: equity 0.25 gives (180, 90, 0) and equity 0.75 gives (90,
                    // 180, 0). Exactly 0.5 takes the else branch and gives (180, 180, 0).
                    mCellDrawables[it.cellIndex]
                            .setColor(Color.argb(255, COLOR_INTENSITY, ((it.equity * 2.0) * COLOR_INTENSITY).toInt(), 0))
                else
                    mCellDrawables[it.cellIndex]
                            .setColor(Color.argb(255, (Math.abs(it.equity - 1.0) * 2.0 * COLOR_INTENSITY).toInt(), COLOR_INTENSITY, 0))
                mNamesTvs[it.cellIndex]
                        .setTextColor(Color.WHITE)
            }
            printPercentTexts(showDecimalPlaces)
        }
    /**
     * printPercentTexts overwrites this flag, and resize reads it to tell whether the 45 threshold
     * was crossed.
     */
    var showDecimalPlaces: Boolean = false
    private val prefsManager: PreferencesManager = PreferencesManager(context)
    /**
     * Cell edge in pixels, used for every cell and as the height of every row. It is loaded from
     * preferences in initView and written back on each resize.
     */
    private var cellSize: Int = 0

    /**
     * The cell lists are filled row by row, so index row * 13 + column points to the same cell in
     * each of them. A cell's cellIndex is used with that meaning.
     */
    private val mRows: ArrayList<LinearLayout> = ArrayList()
    private val mCells: ArrayList<FrameLayout> = ArrayList()
    private val mCellDrawables: ArrayList<GradientDrawable> = ArrayList()
    private val mNamesTvs: ArrayList<TextView> = ArrayList()
    private val mPercentTvs: ArrayList<TextView> = ArrayList()

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun resetViews() {
        for (drawable in mCellDrawables)
            drawable.setColor(Color.WHITE)
        for (it in mPercentTvs)
            it.text = null
        for (it in mNamesTvs)
            it.setTextColor(Color.GRAY)
    }

    /**
     * Property initializers such as prefsManager run before the constructor bodies that call this
     * method, so the stored size is already readable. counter goes from 0 to 168 and picks each
     * cell's label.
     */
    fun initView() {
        orientation = VERTICAL

        cellSize = prefsManager.getEquityMatrixCellSize()
        showDecimalPlaces = context.px2dip(cellSize) >= CELL_SIZE_TO_SHOW_DECIMAL_PLACES

        var counter = 0
        for (i in 0 until 13) {
            val lRow = LinearLayout(context)
            lRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cellSize)
            lRow.orientation = HORIZONTAL
            addView(lRow)
            mRows.add(lRow)
            for (j in 0 until 13) {
                val lCell = FrameLayout(context)
                lCell.layoutParams = LinearLayout.LayoutParams(cellSize, cellSize)

                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                setBackgroundColor(Color.WHITE)
                shape.setStroke(context.dip(1), ContextCompat.getColor(context, R.color.light_stroke))
                lCell.background = shape

                lRow.addView(lCell)
                val name = createNameTv(counter)
                // The percent view is added to the cell before the name view, so the name is drawn
                // above it. The percent text sits in the bottom end corner.
                val value = createPercentTv(lCell)
                mPercentTvs.add(value)

                lCell.addView(name)
                mCellDrawables.add(shape)
                mCells.add(lCell)
                mNamesTvs.add(name)
                counter++
            }
        }
    }

    private fun createPercentTv(lCell: FrameLayout): TextView {
        val tv = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(context.dip(4), context.dip(4), context.dip(4), context.dip(4))
        tv.layoutParams = layoutParams
        tv.setPadding(0, 0, context.dimen(R.dimen.offset_verysmall), context.dimen(R.dimen.offset_verysmall))
        tv.gravity = Gravity.END or Gravity.BOTTOM
        tv.setTextColor(Color.WHITE)
        tv.textSize = 10f
        lCell.addView(tv)
        return tv
    }

    private fun createNameTv(counter: Int): TextView {
        val tvCellValue = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(context.dip(4), context.dip(4), context.dip(4), context.dip(4))
        tvCellValue.layoutParams = layoutParams
        tvCellValue.text = Static.GROUPS_NAMES[counter]
        tvCellValue.textSize = 10f
        tvCellValue.setTextColor(Color.GRAY)
        return tvCellValue
    }

    /**
     * Percent texts are rewritten only when the size crosses the 45 threshold in either direction.
     * Scale steps that stay on the same side leave them as they are.
     */
    private fun resize() {
        prefsManager.setEquityMatrixCellSize(cellSize)
        for (it in mCells)
            it.layoutParams = LinearLayout.LayoutParams(cellSize, cellSize)
        for (it in mRows)
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cellSize)
        if (context.px2dip(cellSize) >= CELL_SIZE_TO_SHOW_DECIMAL_PLACES && !showDecimalPlaces) {
            printPercentTexts(true)
        } else if (context.px2dip(cellSize) < CELL_SIZE_TO_SHOW_DECIMAL_PLACES && showDecimalPlaces) {
            printPercentTexts(false)
        }
    }

    private fun printPercentTexts(showDecimalPlaces: Boolean) {
        this.showDecimalPlaces = showDecimalPlaces
        equityMatrix?.matrix?.forEach {
            mPercentTvs[it.cellIndex].setText(it.equity.toPercentString(if(showDecimalPlaces) DECIMAL_PLACES else 0))
        }
    }

    /**
     * The base handling still runs, but returning false means this view never claims the gesture.
     * After ACTION_DOWN, the rest of that gesture goes to its parents.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return false
    }

    /**
     * The pixel size is multiplied and truncated, then clamped so that its px2dip value stays
     * between 35 and 65. For example, a result whose px2dip value is 30 is replaced by dip(35).
     */
    override fun onScale(scaleFactor: Float) {
        cellSize = (cellSize * scaleFactor).toInt()
        if (context.px2dip(cellSize) < MINIMUM_CELL_SIZE)
            cellSize = context.dip(MINIMUM_CELL_SIZE)
        if (context.px2dip(cellSize) > MAXIMUM_CELL_SIZE)
            cellSize = context.dip(MAXIMUM_CELL_SIZE)
        resize()
    }
}
