/*
 * A plain view that sizes itself to full width and the divider_height dimension and fills with
 * divider_color. All three constructors set it up the same way.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.example.calculationlib.utils.dimen
import eu.lordarix.holdemlabtwo.R

class DividerView : View {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // A parent that adds this view with its own layout params replaces these.
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dimen(R.dimen.divider_height))
        setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color))
    }
}
