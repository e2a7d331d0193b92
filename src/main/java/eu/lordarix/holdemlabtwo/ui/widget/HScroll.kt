package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * Horizontal scroll container of ScrollableRangeView. It takes no touch itself: the outer view
 * pans both axes and moves this one with scrollBy.
 */
class HScroll(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
