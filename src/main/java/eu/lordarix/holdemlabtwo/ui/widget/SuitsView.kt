/*
 * A two-suit cell that shows a pair of suit images and colors both halves by a selection state.
 * setColors picks the images. isActive swaps the backgrounds of both containers and sets the
 * enabled flag from the same value. When disabled, the cell loses its backgrounds and is faded.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.statics.Constants
import eu.lordarix.holdemlabtwo.statics.Static

class SuitsView : LinearLayout {

    /**
     * When value equals DISABLED, isEnabled becomes false, which clears both backgrounds and sets
     * alpha to 0.2. For any other value, isEnabled is true, which restores alpha 1 and keeps the
     * background just set.
     */
    var isActive = Constants.NOT_SELECTED
        set(value : Int) {
            field = value
            if (value == Constants.SELECTED) setBackgrounds(R.drawable.background_suit_selected)
            else if(value == Constants.PARTIAL_SELECTED) setBackgrounds(R.drawable.background_suit_partial)
            else if(value == Constants.NOT_SELECTED) setBackgrounds(R.drawable.background_suit_not_selected)
            isEnabled = value != Constants.DISABLED
        }

    private fun setBackgrounds(resId: Int) {
        findViewById<FrameLayout>(R.id.lSuitsFirstContainer).background = ContextCompat.getDrawable(context, resId)
        findViewById<FrameLayout>(R.id.lSuitsSecondContainer).background = ContextCompat.getDrawable(context, resId)
    }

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

    fun initView(attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_suits, this, true)
    }

    /**
     * Both ints are indexes into Static.SUITS_IMAGES, so each must lie within its bounds.
     */
    fun setColors(suits: Pair<Int, Int>) {
        findViewById<ImageView>(R.id.lSuitsFirstSuit).setImageResource(Static.SUITS_IMAGES[suits.first])
        findViewById<ImageView>(R.id.lSuitsSecondSuit).setImageResource(Static.SUITS_IMAGES[suits.second])
    }

    /**
     * Enabling again only resets alpha. The backgrounds stay cleared until isActive is assigned
     * again, because only that setter paints them.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled.not()) {
            findViewById<FrameLayout>(R.id.lSuitsFirstContainer).background = null
            findViewById<FrameLayout>(R.id.lSuitsSecondContainer).background = null
            alpha = 0.2f
        } else {
            alpha = 1f
        }
    }
}
