/*
 * Displays a single playing card image from view_card, with two visual states: a selection border
 * and an unavailable look. setCard stores the card id and picks the drawable by name. CardsView
 * reads cardId back when a slot is clicked.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.util.extensions.gone

class CardView : RelativeLayout {

    /**
     * Stays 0 until setCard is called.
     */
    var cardId: Int = 0

    var choosen: Boolean = false
        set(value) {
            field = value
            findViewById<View>(R.id.lCardSelectedBorder).visibility = if (value) View.VISIBLE else View.GONE
        }

    var unavailable: Boolean = false
        set(value) {
            field = value
            // When unavailable, the image shrinks to 70% and fades to 40% alpha. The scale type is
            // set to CENTER in both states.
            findViewById<ImageView>(R.id.lCardImage).scaleX = if (value) .7f else 1f
            findViewById<ImageView>(R.id.lCardImage).scaleY = if (value) .7f else 1f
            findViewById<ImageView>(R.id.lCardImage).alpha = if (value) 0.4f else 1f
            findViewById<ImageView>(R.id.lCardImage).scaleType = ImageView.ScaleType.CENTER
            if (value) {
                findViewById<View>(R.id.lCardSelectedBorder).gone()
            }
            // A disabled view does not fire its click listener, so an unavailable card cannot be
            // picked through a listener set on it.
            isEnabled = !value
        }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_card, this, true)
    }

    fun setCard(c: Card, whiteCard: Boolean = false) {
        cardId = c.id
        // Drawable is named after the card, with a "w" suffix for the white variant
        findViewById<ImageView>(R.id.lCardImage).setImageResource(resources.getIdentifier(c.name + if (whiteCard) "w" else "", "drawable", context.packageName))
    }

}
