/*
 * Displays a folder's name in the view_path layout, which each constructor inflates into this
 * frame before looking up its lPathText text view. Assigning item updates the text at once.
 * setCurrent marks the entry by switching the text to the primary colour.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.database.DBFolder

class PathView : FrameLayout {

    private val textView: TextView

    var item: DBFolder? = null
        set(value) {
            // A null item clears the text instead of leaving the previous name.
            textView.text = value?.name ?: ""
            field = value
        }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_path, this, true)
        textView = findViewById(R.id.lPathText)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_path, this, true)
        textView = findViewById(R.id.lPathText)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_path, this, true)
        textView = findViewById(R.id.lPathText)
    }

    fun setCurrent() {
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
    }
}
