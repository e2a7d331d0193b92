/*
 * Lays out up to five card slots in a row. Each slot is a CardView created once in initView and
 * hidden until setCards gives it a card. Clicks on the container go to onClickContainer, while
 * clicks on a shown slot go to onSelectCard with that slot's cardId. setCardsIds maps ids through
 * Static.ALL_CARDS and then follows the same path as setCards.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.example.calculationlib.utils.dimen
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.visible

class CardsView : LinearLayout {

    val mCards: MutableList<CardView> = mutableListOf()
    /**
     * Holds a copy of the list last passed to setCards.
     */
    var mSelectedCards: List<Card> = mutableListOf()

    var cardsSelected: Boolean = false

    var onClickContainer: (() -> Unit)? = null

    /**
     * Assigning a listener rebinds all five slots. cardId is read at click time, so a later
     * setCards changes the id reported without any rebinding.
     */
    var onSelectCard: ((Int) -> Unit)? = null
        set(value) {
            field = value
            mCards.forEach { view ->
                view.setOnClickListener { value?.invoke(view.cardId) }
            }
        }


    /**
     * The slots are built in the constructor, so a later change sets the left margin of the fourth
     * and fifth slots again.
     */
    var tableCardsPaddingStyle: Boolean = false
        set(value) {
            field = value
            // drop(3) picks the fourth and fifth slots. requestLayout is needed because changing
            // the margin field alone does not trigger a new layout.
            mCards.drop(3).forEach {
                (it.layoutParams as LayoutParams).leftMargin = context.dimen(if (value) R.dimen.offset_medium else R.dimen.offset_verysmall)
                it.requestLayout()
            }
        }

    constructor(context: Context?) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.CardsView).run {
            // Read before the slots are built, because each slot copies this flag into its
            // selection border.
            cardsSelected = getBoolean(0, false)
            recycle()
        }

        orientation = HORIZONTAL

        setOnClickListener {
            onClickContainer?.invoke()
        }

        for (i in 0..4) {
            val view = CardView(context)
            val padding = if (tableCardsPaddingStyle) {
                when (i) {
                    0 -> context.dimen(R.dimen.offset_medium)
                    else -> context.dimen(R.dimen.offset_medium)
                }
            } else {
                when (i) {
                    0 -> context.dimen(R.dimen.offset_verysmall)
                    else -> context.dimen(R.dimen.offset_verysmall)
                }
            }
            val layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // First card has no left margin; the padding style only applies from the fourth card on
            layoutParams.setMargins(when {
                // tableCardsPaddingStyle still holds false while the constructor runs, so the
                // slots start with left margins of 0, verysmall, verysmall, verysmall and
                // verysmall. All slots get offset_medium at top and bottom.
                i == 0 -> 0
                i < 3 -> context.dimen(R.dimen.offset_verysmall)
                else -> padding
            }, context.dimen(R.dimen.offset_medium), 0, context.dimen(R.dimen.offset_medium))
            view.layoutParams = layoutParams

            view.gone()
            view.choosen = cardsSelected
            mCards.add(view)
            addView(view)
        }
    }

    fun setCards(cards: List<Card>) {
        mSelectedCards = cards.toMutableList()
        for (i in 0..4) {
            // Cards past the fifth are ignored and slots past the list's size are hidden, so an
            // empty list hides every slot.
            if (cards.size > i) {
                mCards[i].setCard(cards[i], true)
                mCards[i].visible()
            } else {
                mCards[i].gone()
            }
        }
    }

    fun setCardsIds(list: List<Int>) {
        // Each id is used as an index into Static.ALL_CARDS.
        setCards(list.map { Static.ALL_CARDS[it] })
    }

}
