/*
 * Calls a lambda with the field's full current text each time it changes.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

inline fun EditText.onTextChange(crossinline block: (text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Reads the whole text from the view rather than the changed span, and also fires for text
        // set from code.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { block(this@onTextChange.text.toString()) }
    })
}
