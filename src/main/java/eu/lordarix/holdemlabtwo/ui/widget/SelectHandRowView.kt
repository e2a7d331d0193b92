/*
 * Builds in code a row showing a two-card hand, a player name and a chevron, all inside an inner
 * horizontal LinearLayout that is added to this view. All three constructors run initView, which
 * ignores the attributes and stores the hand and name views in fields. setPlayerName and setCards
 * write straight into those views, so they only work after construction.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card

class SelectHandRowView: LinearLayout {
    private lateinit var nameTextView: TextView;
    private lateinit var handView: HandView;

    constructor(context: Context): super(context) {
        initView();
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initView();
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView();
    }

    private fun initView() {
        // The inner layout carries the padding and vertical centering, so the hand view, name and
        // chevron line up in one row.
        LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL;
            setPadding(resources.getDimensionPixelSize(R.dimen.offset_large),
                resources.getDimensionPixelSize(R.dimen.offset_medium), 0,
                resources.getDimensionPixelSize(R.dimen.offset_medium));
            handView = HandView(context);
            addView(handView);
            nameTextView = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_xxlarge));
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                setPadding(resources.getDimensionPixelSize(R.dimen.offset_large), 0,
                    resources.getDimensionPixelSize(R.dimen.offset_large), 0);

            }
            // Zero width with weight 1 lets the name fill the space between the hand and the
            // chevron, which keeps the chevron at the right edge.
            addView(nameTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_chevron_right_dark_selector);
                setPadding(resources.getDimensionPixelSize(R.dimen.offset_large), resources.getDimensionPixelSize(R.dimen.offset_large),
                    resources.getDimensionPixelSize(R.dimen.offset_large), resources.getDimensionPixelSize(R.dimen.offset_large));
            });
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }.also {
            addView(it);
        }
    }

    fun setPlayerName(name: String) {
        nameTextView.text = name;
    }

    fun setCards(card1: Card, card2: Card) {
        // Passes both cards on unchanged; the hand view decides how they are drawn.
        handView.setCards(card1, card2);
    }
}
