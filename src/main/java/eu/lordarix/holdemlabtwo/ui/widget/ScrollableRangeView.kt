/*
 * Hosts a zoomable range grid inside this vertical scroll view and an inner horizontal scroller,
 * drives both scroll directions by hand and passes pinch gestures to the grid. init inflates the
 * layout, picks the grid implementation from an attribute and wraps the grid in a padded
 * FrameLayout inside the horizontal scroller. onInterceptTouchEvent lets small touches reach the
 * grid and takes over the gesture once a finger moves past the slop or a pinch begins;
 * onTouchEvent then scrolls both containers by each finger delta. Both handlers record mx and my
 * on down, and mIsHanlingEvent clears on up or cancel.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.MotionEventCompat
import androidx.core.widget.NestedScrollView
import com.example.calculationlib.utils.dimen
import com.example.calculationlib.utils.dip
import eu.lordarix.holdemlabtwo.R

class ScrollableRangeView: NestedScrollView {
    lateinit var scalableView: Scalable;

    val scrollSensivitySlop = 10

    var mx = 0f
    var my = 0f

    var mIsHanlingEvent = false
    val mScaleDetector = ScaleGestureDetector(context, ScaleListener());

    constructor(context: Context): super(context) {
        init(null);
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(attrs);
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        init(attrs);
    }

    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_scrollable_range, this, true);
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ScrollableRangeView);
        // Attribute value 0 selects RangeView with offset_xxlarge bottom padding; any other value
        // selects EquityMatrixRangeView with offset_medium bottom padding.
        val rangeType = styledAttributes.getInt(0, 0);
        styledAttributes.recycle();

        scalableView = if (rangeType == 0) RangeView(context) else EquityMatrixRangeView(context);
        (scalableView as View).layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val bottomPadding = if (rangeType == 0) context.dimen(R.dimen.offset_xxlarge) else context.dimen(R.dimen.offset_medium);
        findViewById<HScroll>(R.id.scrollableRange_hScroll).let {
            it.addView(FrameLayout(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                setPadding(context.dimen(R.dimen.offset_verysmall), context.dimen(R.dimen.offset_verysmall), context.dimen(R.dimen.offset_verysmall), bottomPadding)
                addView((scalableView as View));
            });
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the scale detector first, so its isInProgress state is current when
        // the move branch checks it.
        mScaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mx = event.x
                my = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val mdx = event.x
                val mdy = event.y
                // Deltas are the last point minus the current point: a finger moving from x 100 to
                // x 90 gives dx 10. The same delta is passed to both this view and the horizontal
                // scroller.
                val dx = (mx - mdx).toInt()
                val dy = (my - mdy).toInt()
                // A pinch scales without scrolling.
                if (!mScaleDetector.isInProgress) {
                    scrollBy(dx, dy)
                    findViewById<HScroll>(R.id.scrollableRange_hScroll).scrollBy(dx, dy)
                }
                mx = mdx
                my = mdy
            }
            // When a finger lifts, the point of one that stays becomes the last point, so the next
            // move does not jump to it.
            MotionEvent.ACTION_POINTER_UP -> {
                val staying = if (event.actionIndex == 0) 1 else 0
                mx = event.getX(staying)
                my = event.getY(staying)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsHanlingEvent = false
            }
        }
        // Consuming every event keeps the rest of the gesture coming here; super.onTouchEvent is
        // never called, so the scroll view's own drag and fling handling is not used.
        return true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val action = MotionEventCompat.getActionMasked(event)
        when (action) {
            // Ending a gesture clears the flag and never intercepts, so the child still receives
            // the up event.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsHanlingEvent = false
                return false
            }
        }
        if (mScaleDetector.isInProgress()) {
            return true; //disabling scroll while scaling
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mx = event.x
                my = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Once a drag has been claimed, every later move is taken without checking the
                // slop again.
                if (mIsHanlingEvent) {
                    return true
                }
                val mdx = event.x
                val mdy = event.y
                val dx = (mx - mdx).toInt()
                val dy = (my - mdy).toInt()
                // mx and my are not updated on moves here, so the distance is measured from the
                // down point. While it stays within scrollSensivitySlop on both axes, the child
                // keeps receiving the events, as in a tap. The first move in onTouchEvent then
                // applies the whole distance travelled since the down event.
                if (Math.abs(dx) <= context.dip(scrollSensivitySlop) && Math.abs(dy) <= context.dip(
                        scrollSensivitySlop
                    )
                ) {
                    return false
                }
                mIsHanlingEvent = true
                return true
            }
        }
        return false
    }


    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Returning true tells the detector the step was handled, so the next scaleFactor is
         * measured from this event instead of accumulating.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scalableView.onScale(detector.scaleFactor);
            return true;
        }
    }
}
