/*
 * A titled grid of SuitsView cells for one hand group kind: offsuited, suited or paired, chosen by
 * the first styleable attribute. initView inflates the layout and reads that attribute. createView
 * then sets the title and handGroupType and builds rows of up to four cells from a Static
 * suit-pair array. A click on a cell reports the BitSet at the same index in bitSets, so bitSets,
 * suitsViewList and the pair array share one ordering. setStates pushes selection states back in
 * that same order.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.HandsGroup
import eu.lordarix.holdemlabtwo.statics.Static

import java.util.BitSet

class SuitsContainerView : LinearLayout {

    var listener: SuitsViewClickListener? = null
    var bitSets : Array<BitSet>? = null
    var handGroupType = HandsGroup.HangsGroupType.OFFSUITED
    var suitsViewList: MutableList<SuitsView> = ArrayList()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(attrs, defStyleAttr)
    }

    /**
     * The single-argument constructor passes null attrs, so the type falls back to TYPE_OFFSUITED.
     */
    fun initView(attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_suits_container, this, true)
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SuitsContainerView)
        val type = typedArray.getInt(0, TYPE_OFFSUITED)
        typedArray.recycle()
        createView(type)
    }

    /**
     * A type matching none of the three constants sets no title and builds no cells, and
     * handGroupType stays OFFSUITED.
     */
    private fun createView(type: Int) {
        if (type == TYPE_OFFSUITED) {
            findViewById<TextView>(R.id.lSuitsContainerTitle).text = context.getString(R.string.offsuited)
            createViewByType(Static.SUITS_GROUPS_OFFSUITED, 3)
            handGroupType = HandsGroup.HangsGroupType.OFFSUITED
        } else if (type == TYPE_SUITED) {
            findViewById<TextView>(R.id.lSuitsContainerTitle).text = context.getString(R.string.suited)
            createViewByType(Static.SUITS_GROUPS_SUITED, 1)
            handGroupType = HandsGroup.HangsGroupType.SUITED
        } else if (type == TYPE_PAIRED) {
            findViewById<TextView>(R.id.lSuitsContainerTitle).text = context.getString(R.string.paired)
            createViewByType(Static.SUITS_GROUPS_PAIRED, 2)
            handGroupType = HandsGroup.HangsGroupType.PAIRED
        }
    }

    private fun createViewByType(suitsPairs: Array<Pair<Int,Int>>, numberOfRows: Int) {
        //create rows
        val rows = createRows(numberOfRows)
        //add suits
        suitsPairs.forEachIndexed{ counter: Int, suitsPair: Pair<Int, Int> ->
            val suitsView = addSuitsView(rows, suitsPair, counter)
            // The index is captured per cell, but bitSets is read only at click time, so it can be
            // assigned after construction. If bitSets is null, the listener receives null.
            suitsView.setOnClickListener {listener?.clickedSuitsViewWithId(bitSets?.get(counter))}
            suitsViewList.add(suitsView)
        }
        //add rows to view
        rows.forEach { findViewById<LinearLayout>(R.id.lSuitsContainerContainer).addView(it) }
    }

    /**
     * The row is counter / 4. With three rows, cells 0-3 go to row 0, 4-7 to row 1 and 8-11 to row
     * 2, so suitsPairs must hold at most four entries per row.
     */
    private fun addSuitsView(lls: List<LinearLayout>, pair: Pair<Int, Int>, counter: Int) : SuitsView {
        val suitsView = SuitsView(context)
        suitsView.setColors(pair)
        // four suits views per row
        lls[counter / 4].addView(suitsView)
        return suitsView
    }

    private fun createRows(number: Int) : List<LinearLayout> {
        val ll = ArrayList<LinearLayout>()
        (0 until number).forEach{
            val layout = LinearLayout(context)
            layout.orientation = HORIZONTAL
            layout.gravity = Gravity.CENTER
            ll.add(layout)
        }
        return ll
    }

    /**
     * Applies states[i] to the i-th cell in creation order; states may be shorter than the cell
     * list but not longer.
     */
    fun setStates(states: IntArray) {
        (states.indices).forEach{suitsViewList[it].isActive = states[it]}
    }

    companion object {
        val TYPE_OFFSUITED = 0
        val TYPE_SUITED = 1
        val TYPE_PAIRED = 2
    }

    interface SuitsViewClickListener {
        fun clickedSuitsViewWithId(suitsBitSet: BitSet?)
    }
}
