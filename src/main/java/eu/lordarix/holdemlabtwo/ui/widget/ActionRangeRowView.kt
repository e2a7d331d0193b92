/*
 * Builds a tappable row that shows an action name, a value (a percentage or a placeholder) and a
 * chevron, all created in code inside one inner horizontal layout. Each constructor runs initView,
 * which creates the children and then reads the name from the ActionRangeRowView styled
 * attributes. Only after that may value or setEnabled be used, because both touch the lateinit
 * views. Disabling the row hides the chevron and greys the value text.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class ActionRangeRowView : LinearLayout {

    private lateinit var actionNameTextView: TextView
    private lateinit var valueTextView: TextView
    private lateinit var imageView: ImageView

    /**
     * Static.NO_VALUE converted to Float marks "no value": writing it shows the placeholder
     * string, and any other number is shown through toPercentString. The initial value does not
     * run this setter, so initView puts the placeholder text in place itself.
     */
    var value: Float = Static.NO_VALUE.toFloat()
        set(value) {
            field = value
            if (value == Static.NO_VALUE.toFloat()) {
                valueTextView.text = context.getString(R.string.action_range_row_empty_value)
            } else {
                valueTextView.text = value.toPercentString()
            }
        }

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {

        // The inner layout keeps the default horizontal orientation. It has left, top and bottom
        // padding but none on the right, so the chevron's own padding forms the right edge.
        val view = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(
                    resources.getDimensionPixelSize(R.dimen.offset_xlarge),
                    resources.getDimensionPixelSize(R.dimen.offset_medium),
                    0,
                    resources.getDimensionPixelSize(R.dimen.offset_medium)
            )

            actionNameTextView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_xxlarge))
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }

            // Width 0 with weight 1 lets the name take all the width that the value and chevron
            // (both weight 0) leave over, which pushes them to the right end.
            addView(actionNameTextView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))


            valueTextView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_xxlarge))
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                text = context.getString(R.string.action_range_row_empty_value)
            }

            addView(valueTextView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f))

            imageView = ImageView(context).apply {
                setImageResource(R.drawable.ic_chevron_right_dark_selector)
                setPadding(
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large)
                )
            }
            addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f))

            layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        addView(view)

        // Index 0 is the first attribute of the ActionRangeRowView styleable. A null string
        // becomes empty, and recycle must follow the reads.
        context.obtainStyledAttributes(attrs, R.styleable.ActionRangeRowView).run {
            if (hasValue(0)) {
                setName(getString(0).orEmpty())
            }
            recycle()
        }
    }

    private fun setName(name: String) {
        actionNameTextView.text = name
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The chevron is made invisible rather than gone, so it keeps its space and the value text
        // does not shift when the row is disabled.
        imageView.visibleOrInvisible(enabled)
        valueTextView.setTextColor(ContextCompat.getColor(context, if (enabled) R.color.text_primary else R.color.text_secondary))
    }

}
