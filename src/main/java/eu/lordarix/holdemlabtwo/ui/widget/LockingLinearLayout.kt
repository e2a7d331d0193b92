/*
 * Reports touch gestures on a linear layout to two listeners. It calls lock on the first touch. It
 * calls unlock when the finger lifts, when the gesture is cancelled, or when the finger moves
 * sideways past a small threshold. The x position of ACTION_DOWN is kept so each move can be
 * measured against it.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class LockingLinearLayout : LinearLayout {

    interface LockListener {
        fun lock()
    }

    interface UnlockListener {
        fun unlock()
    }

    companion object {
        private val TAG = "LockingLinearLayout"
        private val X_DISTANCE_TO_UNLOCK = 10f
    }

    private var xPosition: Float = 0f

    internal var lockListener: LockListener? = null
    internal var unlockListener: UnlockListener? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            xPosition = event.x
            lock()
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            unlock()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (ifDistanceBigToUnlock(event.x))
                unlock()
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only horizontal distance in pixels counts. A touch down at x 100 followed by a move to 111
     * unlocks, but a move to 110 does not.
     */
    private fun ifDistanceBigToUnlock(newDistance: Float): Boolean {
        return Math.abs(xPosition - newDistance) > X_DISTANCE_TO_UNLOCK
    }

    private fun lock() {
        lockListener?.let { it.lock() }
    }

    private fun unlock() {
        unlockListener?.let { it.unlock() }
    }

    fun setLockListeners(lockListener: LockListener, unlockListener: UnlockListener) {
        this.lockListener = lockListener
        this.unlockListener = unlockListener
    }
}
