/*
 * Shows a form that asks the user for one whole number. The form has a title, subtitle, field
 * hint, optional lower and upper bounds, an optional starting value and an optional skip action,
 * all passed through the fragment's arguments by newInstance. onCreateView reads those arguments
 * back, fills the layout and attaches a text watcher that re-checks the field after every edit.
 * Each edit reports to textListener either the parsed number, when it passes every check, or null,
 * which comes with an error on the input layout unless the field is simply empty. The host assigns
 * textListener and skipListener; while they are null, edits and skip taps go unreported.
 */
package eu.lordarix.holdemlabtwo.ui.form

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

/**
 * Must be built through newInstance, because onCreateView reads arguments with !! and would throw
 * if they were never set.
 */
class EnterValueFragment: Fragment() {


    companion object {

        val ARG_TITLE = "arg.enter.value.title"
        val ARG_SUBTITLE = "arg.enter.value.subtitle"
        val ARG_VALUE_NAME = "arg.enter.value.valuename"
        val ARG_MIN_VALUE = "arg.enter.value.minvalue"
        val ARG_MAX_VALUE = "arg.enter.value.maxvalue"
        val ARG_CURRENT_VALUE = "arg.enter.value.currentvalue"
        val ARG_SKIP_MESSAGE = "arg.enter.value.skip.message"
        /**
         * Sentinel meaning "not set" for the three Long arguments; it cannot clash with a typed
         * value because input below zero is rejected before any bound is compared.
         */
        val NO_VALUE = -1L

        /**
         * @param minValue [NO_VALUE] if there aren't any min value limit
         * @param maxValue [NO_VALUE] if there aren't any max value limit
         * @param currentValue [NO_VALUE] if there aren't any current value
         * @param skipMessage given if skip value is possible
         */
        fun newInstance(
                title: String,
                subtitle: String,
                valueName: String,
                minValue: Long = NO_VALUE,
                maxValue: Long = NO_VALUE,
                currentValue: Long = NO_VALUE,
                skipMessage: String? = null): EnterValueFragment {
            val fragment = EnterValueFragment()
            val args = Bundle()
            args.putString(
                    ARG_TITLE,
                    title
            )
            args.putString(
                    ARG_SUBTITLE,
                    subtitle
            )
            args.putString(
                    ARG_VALUE_NAME,
                    valueName
            )
            args.putLong(
                    ARG_MIN_VALUE,
                    minValue
            )
            args.putLong(
                    ARG_MAX_VALUE,
                    maxValue
            )
            args.putLong(
                    ARG_CURRENT_VALUE,
                    currentValue
            )
            // A null skipMessage is stored as a null string, which onCreateView treats like an
            // empty one and hides the skip views.
            args.putString(
                    ARG_SKIP_MESSAGE,
                    skipMessage
            )
            // All seven keys are always written here, so the fallbacks given to getLong in
            // onCreateView are not needed for a fragment built by this method.
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Assigned in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editText: AppCompatEditText

    /**
     * Set by the host and not saved with the fragment, so an instance recreated by the system
     * starts with it null until the host assigns it again.
     */
    var textListener: EnterValueFragment.TextListener? = null

    /**
     * Invoked when the skip button is tapped; that button is only visible when a non-empty skip
     * message was supplied.
     */
    var skipListener: (() -> Unit)? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
                R.layout.fragment_enter_value,
                container,
                false
        )
        rootView.findViewById<TextView>(R.id.lFormHeaderTitle).text = arguments!!.getString(
                ARG_TITLE
        )
        rootView.findViewById<TextView>(R.id.lFormHeaderSubtitle).text = arguments!!.getString(
                ARG_SUBTITLE
        )
        rootView.findViewById<TextInputLayout>(R.id.lEnterValueTextInputLayout).hint =
                arguments!!.getString(
                        ARG_VALUE_NAME
                )
        val minValue = arguments!!.getLong(
                ARG_MIN_VALUE,
                NO_VALUE
        )
        val maxValue = arguments!!.getLong(
                ARG_MAX_VALUE,
                NO_VALUE
        )
        val currentValue = arguments!!.getLong(
                ARG_CURRENT_VALUE,
                NO_VALUE
        )
        editText = rootView.findViewById(R.id.lEnterValueEditText)
        // Prefills the field only when a starting value was given; since the watcher is attached
        // afterwards, this prefill does not call textListener.
        if (currentValue != NO_VALUE) {
            editText.setText(currentValue.toString())
        }
        editText.requestFocus()

        // Finds the same EditText already held in editText; both references point at the one view.
        rootView.findViewById<AppCompatEditText>(R.id.lEnterValueEditText)
                .addTextChangedListener(
                        object : TextWatcher {

                            override fun afterTextChanged(s: Editable?) {
                                // An empty field clears any error and reports null, so the host is
                                // told there is no value rather than keeping a stale one.
                                if (!s.isNullOrEmpty()) {
                                    try {
                                        // toLong throws NumberFormatException for anything that is
                                        // not a plain decimal Long, including text beyond the Long
                                        // range such as twenty nines, which lands in the format
                                        // branch below.
                                        val value = s.toString().toLong()
                                        // Checks run in order: sign, then minimum, then maximum,
                                        // and the first one that fails sets its error and skips
                                        // the rest. Zero passes this sign check.
                                        if (value < 0) {
                                            rootView.findViewById<TextInputLayout>(
                                                    R.id.lEnterValueTextInputLayout
                                            )
                                                    .error =
                                                    getString(
                                                            R.string.enter_value_error_must_be_positive
                                                    )
                                            textListener?.onValueChanged(
                                                    null
                                            )
                                        } else if (value < minValue && minValue != NO_VALUE) {
                                            // Reached when a minimum is set and the value is under
                                            // it: with minimum 10 and maximum 100, typing 5 ends
                                            // here while 50 reaches the final branch.
                                            rootView.findViewById<TextInputLayout>(
                                                    R.id.lEnterValueTextInputLayout
                                            )
                                                    .error =
                                                    getString(
                                                            R.string.enter_value_error_to_small
                                                    )
                                            textListener?.onValueChanged(
                                                    null
                                            )
                                        } else if (value > maxValue && maxValue != NO_VALUE) {
                                            // Reached when a maximum is set and exceeded, for
                                            // example 150 against a maximum of 100; a bound left
                                            // at NO_VALUE is never checked.
                                            rootView.findViewById<TextInputLayout>(
                                                    R.id.lEnterValueTextInputLayout
                                            )
                                                    .error =
                                                    getString(
                                                            R.string.enter_value_error_to_large
                                                    )
                                            textListener?.onValueChanged(
                                                    null
                                            )
                                        } else {
                                            // Clearing the error removes whatever message an
                                            // earlier invalid edit left on the layout.
                                            rootView.findViewById<TextInputLayout>(
                                                    R.id.lEnterValueTextInputLayout
                                            ).error =
                                                    null
                                            textListener?.onValueChanged(
                                                    value
                                            )
                                        }
                                    } catch (e: NumberFormatException) {
                                        // Text that is not a number, or is too long for a Long,
                                        // sets the format error and reports null.
                                        rootView.findViewById<TextInputLayout>(
                                                R.id.lEnterValueTextInputLayout
                                        ).error =
                                                getString(
                                                        R.string.enter_value_error_wrong_format
                                                )
                                        textListener?.onValueChanged(
                                                null
                                        )
                                    }
                                } else {
                                    rootView.findViewById<TextInputLayout>(
                                            R.id.lEnterValueTextInputLayout
                                    ).error =
                                            null
                                    textListener?.onValueChanged(
                                            null
                                    )
                                }
                            }

                            // Only afterTextChanged does any work; this callback and onTextChanged
                            // are required by TextWatcher and stay empty.
                            override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                            ) {

                            }
                        }
                )
        // getString gives null when no skip message was stored; a null or empty message hides the
        // message and the button together.
        val skipMessage = arguments!!.getString(
                ARG_SKIP_MESSAGE
        )
        rootView.findViewById<TextView>(R.id.lEnterValueSkipMessage).visibleOrGone(
                !skipMessage.isNullOrEmpty()
        )
        // Falls back to an empty string in the null case, so the TextView never receives null.
        rootView.findViewById<TextView>(R.id.lEnterValueSkipMessage).text = skipMessage ?: ""
        rootView.findViewById<Button>(R.id.lEnterValueSkipButton).visibleOrGone(
                !skipMessage.isNullOrEmpty()
        )
        // Attached even when the button is hidden; a null skipListener makes a tap do nothing.
        rootView.findViewById<Button>(R.id.lEnterValueSkipButton).setOnClickListener {
            skipListener?.invoke()
        }
        return rootView
    }

    /**
     * onValueChanged receives the parsed Long when the text passes every check, and null when it
     * is empty or fails one.
     */
    interface TextListener {

        fun onValueChanged(value: Long?)

    }

}
