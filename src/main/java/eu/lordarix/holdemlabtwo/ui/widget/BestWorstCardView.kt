/*
 * Shows one card in its white variant next to a percentage, coloured by whether that percentage
 * beats a starting equity. Each constructor inflates view_best_worst_card into this layout and
 * looks up the card and text views. After that, bindData can be called any number of times to
 * rebind new data.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString

class BestWorstCardView : LinearLayout {

    val cardView: CardView
    val textView: TextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_best_worst_card, this, true)
        cardView = findViewById(R.id.lBestWorstCard)
        textView = findViewById(R.id.lBestWorstText)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_best_worst_card, this, true)
        cardView = findViewById(R.id.lBestWorstCard)
        textView = findViewById(R.id.lBestWorstText)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_best_worst_card, this, true)
        cardView = findViewById(R.id.lBestWorstCard)
        textView = findViewById(R.id.lBestWorstText)
    }

    fun bindData(card: Card, percent: Double, startingEquity: Double) {
        cardView.setCard(card, true)
        textView.text = percent.toPercentString()
        // Only a percent strictly greater than startingEquity gets the primary colour. An equal or
        // lower percent gets the accent colour.
        textView.setTextColor(if (percent > startingEquity) {
            ContextCompat.getColor(context, R.color.colorPrimary)
        } else {
            ContextCompat.getColor(context, R.color.colorAccent)
        })
    }

}
