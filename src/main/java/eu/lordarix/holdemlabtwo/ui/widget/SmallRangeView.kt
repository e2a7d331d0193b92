/*
 * A fixed-size badge that shows a range background image, a bold count text at its right and an
 * optional filter icon at its bottom. The constructor builds one inner container that holds the
 * three child views and takes its size from dimension resources, so the outer view's own layout
 * params do not change the badge size. Callers set the number with setRange or setRangeNumber and
 * toggle the icon with isFilterOn.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class SmallRangeView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private lateinit var textView : TextView
    private lateinit var filterIcon : ImageView

    init {
        val container = FrameLayout(context)
        val bg = ImageView(context)
        bg.setImageResource(R.drawable.ic_range_small)
        container.addView(bg)
        textView = TextView(context)
        textView.setTextColor(ContextCompat.getColor(context, R.color.black))
        textView.textSize = 22f
        textView.gravity = Gravity.RIGHT or Gravity.END
        textView.setTypeface(null, Typeface.BOLD)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT or Gravity.END)
        container.addView(textView, params)
        filterIcon = ImageView(context)
        filterIcon.setImageResource(R.drawable.ic_filter_blue)
        // Starts hidden to agree with isFilterOn, which defaults to false.
        filterIcon.visibility = View.INVISIBLE
        filterIcon.setPadding(filterIcon.resources.getDimensionPixelSize(R.dimen.offset_small), 0 ,0 ,0)
        val iconParams = LayoutParams(container.resources.getDimensionPixelSize(R.dimen.big_icon_size), container.resources.getDimensionPixelSize(R.dimen.big_icon_size), Gravity.BOTTOM)
        container.addView(filterIcon, iconParams)
        container.layoutParams = LayoutParams(resources.getDimensionPixelSize(R.dimen.small_range_width), resources.getDimensionPixelSize(R.dimen.small_range_height))
        addView(container)
    }

    /**
     * Each assignment stores the flag and passes it to visibleOrInvisible on the icon, so reading
     * the property gives the last value set.
     */
    var isFilterOn = false
        set(value) {
            field = value
            filterIcon.visibleOrInvisible(value)
        }
   /**
    * Shows the cardinality of the range's hands as text; either setter replaces whatever text the
    * other one set.
    */
   fun setRange(r: Range) {
        textView.text = r.hands.cardinality().toString()
    }

    fun setRangeNumber(handsNumber: Int) {
        textView.text = handsNumber.toString()
    }
}
