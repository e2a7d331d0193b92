/*
 * Shows a two-card hand as two overlapping card images. The first card is padded and tilted
 * slightly. The second is shifted right by a margin, centred vertically and raised with elevation
 * so it sits in front. initView builds both image views once inside an inner container, and
 * setCards later fills them with drawables chosen by card name.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card

class HandView : FrameLayout {

    private lateinit var firstImage: ImageView
    private lateinit var secondImage: ImageView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val container = FrameLayout(context)
        val firstCard = ImageView(context)
        val firstCardPadding = firstCard.resources.getDimensionPixelSize(R.dimen.offset_small)
        firstCard.apply {
            setPadding(firstCardPadding, firstCardPadding, firstCardPadding, firstCardPadding)
            // The MATRIX scale type is what makes imageMatrix take effect. The matrix turns the
            // image 5 degrees counter-clockwise about a pivot given by the offset_medium and
            // offset_large dimensions.
            scaleType = ImageView.ScaleType.MATRIX

            val matrix = Matrix()
            matrix.postRotate(-5F, firstCard.resources.getDimensionPixelSize(R.dimen.offset_medium).toFloat(),
                    firstCard.resources.getDimensionPixelSize(R.dimen.offset_large).toFloat())
            imageMatrix = matrix
        }
        firstImage = firstCard
        container.addView(firstCard)

        val secondCard = ImageView(context)
        val layoutParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = secondCard.resources.getDimensionPixelSize(R.dimen.hand_second_card_margin)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        clipToPadding = false
        secondCard.apply {
            // Both cards share the container, and the higher elevation draws the second card over
            // the first where they overlap.
            elevation = resources.getDimensionPixelSize(R.dimen.offset_xlarge).toFloat()
            this.layoutParams = layoutParams
        }
        secondImage = secondCard
        container.addView(secondCard)
        addView(container)
    }

    /**
     * Each drawable is looked up by the card's name, so that name must match a drawable resource
     * name in this package.
     */
    fun setCards(card1: Card, card2: Card) {
        firstImage.setImageResource(resources
                .getIdentifier(card1.name, "drawable", context.packageName))
        secondImage.setImageResource(resources
                .getIdentifier(card2.name, "drawable", context.packageName))
    }
}
