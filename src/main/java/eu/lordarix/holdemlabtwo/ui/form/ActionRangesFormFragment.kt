/*
 * Shows three selectable action rows (call, fold and raise) under a title and subtitle, and
 * reports which row was tapped through actionSelectListener. newInstance packs the texts and an
 * initial ActionRangeFormViewState into the arguments. onCreateView binds the rows, then
 * onViewCreated picks the state to show and applies it with setState. The current state lives in
 * viewState, which onSaveInstanceState writes out so that a recreated fragment can restore it.
 */
package eu.lordarix.holdemlabtwo.ui.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeFormViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionType
import eu.lordarix.holdemlabtwo.ui.widget.ActionRangeRowView
import eu.lordarix.holdemlabtwo.util.extensions.logd

class ActionRangesFormFragment : Fragment() {

    companion object {
        val ARG_TITLE = "arg.action.ranges.title"
        val ARG_SUBTITLE = "arg.action.ranges.subtitle"
        val ARG_STATE = "arg.action.ranges.state"
        val SAVED_STATE = "saved.actions.ranges.state"

        /**
         * Instances should come from this factory, because onCreateView and onViewCreated read the
         * arguments with !! and throw when they are absent.
         */
        fun newInstance(
            title: String,
            subtitle: String,
            state: ActionRangeFormViewState
        ): ActionRangesFormFragment {
            val fragment = ActionRangesFormFragment()
            val bundle = Bundle()
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_SUBTITLE, subtitle)
            bundle.putParcelable(ARG_STATE, state)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Taps are dropped while this is null. It is not saved, so a recreated fragment reports
     * nothing until a listener is assigned again.
     */
    var actionSelectListener: ((ActionType) -> Unit)? = null

    lateinit var callRangeView: ActionRangeRowView
    lateinit var foldRangeView: ActionRangeRowView
    lateinit var raiseRangeView: ActionRangeRowView
    /**
     * Held as a plain field, so when only the view is rebuilt and the fragment instance survives,
     * this value is applied again instead of the saved or initial state.
     */
    var viewState: ActionRangeFormViewState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_action_ranges_form, container, false)
        view.findViewById<TextView>(R.id.lFormHeaderTitle).text = arguments!!.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.lFormHeaderSubtitle).text = arguments!!.getString(ARG_SUBTITLE)

        callRangeView = view.findViewById(R.id.lActionRangesFormCallRange)
        foldRangeView = view.findViewById(R.id.lActionRangesFormFoldRange)
        raiseRangeView = view.findViewById((R.id.lActionRangesFormRaiseRange))

        callRangeView.setOnClickListener {
            actionSelectListener?.invoke(ActionType.CALL)
        }
        foldRangeView.setOnClickListener {
            actionSelectListener?.invoke(ActionType.FOLD)
        }
        raiseRangeView.setOnClickListener {
            actionSelectListener?.invoke(ActionType.RAISE)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A state already held by this instance, or saved by a recreated one, wins over ARG_STATE,
        // so a recreated view shows the latest state set rather than the initial argument.
        if (viewState == null) {
            logd("viewstate = null")
            // If there is neither a saved state nor an argument state, setState receives null and
            // the rows keep their layout values.
            setState(savedInstanceState?.getParcelable(SAVED_STATE) ?: arguments!!.getParcelable(ARG_STATE))
        } else {
            logd("state exists = $viewState")
            setState(viewState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the most recently set state, which may be null, under SAVED_STATE.
        outState.putParcelable(SAVED_STATE, viewState)
    }

    /**
     * Must be called after onCreateView, since the row views are lateinit. A row whose ActionType
     * has no entry in actions keeps its previous value and enabled flag. For example, a state
     * holding only CALL updates the call row and leaves fold and raise untouched.
     */
    fun setState(viewState: ActionRangeFormViewState?) {
        logd("setState = $viewState")


        this.viewState = viewState
        viewState?.let {
            it.actions[ActionType.CALL]?.let { state ->
                callRangeView.value = state.percent
                callRangeView.isEnabled = state.enabled
            }
            it.actions[ActionType.FOLD]?.let { state ->
                foldRangeView.value = state.percent
                foldRangeView.isEnabled = state.enabled
            }
            it.actions[ActionType.RAISE]?.let { state ->
                raiseRangeView.value = state.percent
                raiseRangeView.isEnabled = state.enabled
            }
        }
    }
}
