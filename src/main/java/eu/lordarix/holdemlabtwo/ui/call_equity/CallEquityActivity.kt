/*
 * Runs a three-step call equity form (pot size, then call size, then a result) as a stack of
 * fragments. The presenter emits CallEquityViewState values, and observeViewState compares each
 * new step number with currentViewState to decide whether to add a fragment, pop back to a named
 * back-stack entry, or leave the screen as it is. Values typed into the EnterValueFragment
 * children reach the presenter through valueChangeSubject. The button, the back key and the result
 * fragment's step links are all passed on to presenter methods. The presenter is started in
 * onResume and stopped in onPause, and the view-state subscription is kept until onDestroy.
 */
package eu.lordarix.holdemlabtwo.ui.call_equity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.example.calculationlib.utils.dimen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.call_equity.CallEquityViewState
import eu.lordarix.holdemlabtwo.model.ui_model.call_equity.CallEquityViewState.Step
import eu.lordarix.holdemlabtwo.statics.Static.Companion.NO_VALUE
import eu.lordarix.holdemlabtwo.ui.form.EnterValueFragment
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_form.*

class CallEquityActivity : AppCompatActivity(), CallEquityVP.View, EnterValueFragment.TextListener,
    CallEquityResultFragment.BackToStepListener {

    companion object {
        val ARG_EQUITY = "arg.call.equity.players.equity"

        val BACKSTACK_POT_SIZE = "pot_size_fragment_backstack"
        val BACKSTACK_CALL_SIZE = "call_size_fragment_backstack"
    }

    override val activity: CallEquityActivity = this

    // Read on first use from the launching intent; when the extra is missing, NO_VALUE as a float
    // goes to the presenter instead.
    val equity: Float by lazy {
        intent.getFloatExtra(ARG_EQUITY, NO_VALUE.toFloat())
    }

    // A PublishSubject keeps no earlier values, so values sent before the presenter subscribes are
    // not delivered to it.
    val valueChangeSubject: PublishSubject<Long> = PublishSubject.create<Long>()

    val presenter: CallEquityVP.Presenter by lazy {
        CallEquityPresenter(this, equity)
    }

    private val disposables = CompositeDisposable()

    // Starts at the pot step, so a first emission for the pot step has an equal step number and
    // pops or adds nothing.
    var currentViewState = CallEquityViewState(Step.ENTER_POT_SIZE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)

        registerAnalytics()
        logFirebaseEvent("z_call_equity")

        setTitle(R.string.call_equity_title)

        // A recreated screen starts again at the pot step, as its new presenter does, so the
        // restored fragments, which have no listeners, are dropped first.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The pot fragment is named in the back stack so later pops to BACKSTACK_POT_SIZE stop at
        // it and keep it on screen.
        showFragment(potFragment, BACKSTACK_POT_SIZE)

        // The click only informs the presenter; any change of screen arrives afterwards as a new
        // view state.
        lActivityFormFab.setOnClickListener { presenter.clickNext() }
        observeViewState()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    val potFragment: EnterValueFragment by lazy {
        EnterValueFragment.newInstance(
            getString(R.string.call_equity_pot_title),
            getString(R.string.call_equity_pot_subtitle),
            getString(R.string.call_equity_pot_value_name)
        ).also {
            it.textListener = this
        }
    }

    private fun showFragment(fragment: Fragment, backstackName: String? = null) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.left_in,
                R.anim.left_out,
                R.anim.right_in,
                R.anim.right_out
            )
            .replace(R.id.lActivityFormContentContainer, fragment)
            .addToBackStack(backstackName)
            .commit()
    }

    // super is not called, so the back key never pops fragments by itself; the presenter answers
    // with an earlier step, which observeViewState turns into a pop.
    override fun onBackPressed() {
        presenter.onBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up button closes the screen directly, without going through the presenter.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun observeViewState() {
        presenter.observeViewState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { viewState ->
                when (viewState.step) {
                    Step.ENTER_POT_SIZE -> setEnterPotSizeStep(viewState)
                    Step.ENTER_CALL_SIZE -> setEnterCallSizeStep(viewState)
                    Step.RESULT -> setResultStep(viewState)
                }
                showHideFabForViewState(viewState)
                // Stored only after the handlers run, because each of them compares the incoming
                // step number with the previous one.
                currentViewState = viewState
            }
            .addTo(disposables)
    }

    private fun setEnterPotSizeStep(viewState: CallEquityViewState) {
        // Flag 0 pops every entry above the named one but not the entry itself, which leaves the
        // pot fragment showing; this happens only when moving backward.
        if (viewState.step.number < currentViewState.step.number)
            supportFragmentManager.popBackStack(BACKSTACK_POT_SIZE, 0)
    }

    private fun setEnterCallSizeStep(viewState: CallEquityViewState) {
        when {
            // Moving back, for example from the result, removes everything above the call
            // fragment. Moving forward from the pot step adds a fresh call fragment. An equal step
            // number changes nothing.
            viewState.step.number < currentViewState.step.number -> supportFragmentManager.popBackStack(
                BACKSTACK_CALL_SIZE,
                0
            )
            viewState.step.number > currentViewState.step.number -> showFragment(
                getCallFragment(viewState),
                BACKSTACK_CALL_SIZE
            )
        }
    }

    // maxValue bounds the call entry by the current pot, and currentValue refills the call size
    // entered earlier.
    private fun getCallFragment(viewState: CallEquityViewState): EnterValueFragment {
        return EnterValueFragment.newInstance(
            getString(R.string.call_equity_call_title),
            getString(R.string.call_equity_call_subtitle),
            getString(R.string.call_equity_call_value_name),
            maxValue = viewState.potSize,
            currentValue = viewState.callSize
        ).also { it.textListener = this }
    }

    private fun setResultStep(viewState: CallEquityViewState) {
        // The result is added only when moving forward with both sizes set. It has no back-stack
        // name, so popping to BACKSTACK_CALL_SIZE removes it.
        if (viewState.step.number > currentViewState.step.number
            && viewState.callSize != NO_VALUE.toLong()
            && viewState.potSize != NO_VALUE.toLong()
        ) {
            showFragment(getResultFragment(viewState))
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onPause() {
        presenter.stop()
        super.onPause()
    }

    private fun getResultFragment(viewState: CallEquityViewState) =
        CallEquityResultFragment.newInstance(
            viewState.potSize,
            viewState.callSize,
            viewState.playerEquity
        ).also { it.backToStepListener = this }

    override fun backToStep(number: Int) {
        // Step numbers other than the two input steps are ignored.
        when (number) {
            Step.ENTER_POT_SIZE.number -> presenter.editPot()
            Step.ENTER_CALL_SIZE.number -> presenter.editCall()
        }
    }

    override fun observeValueChange(): Observable<Long> {
        return valueChangeSubject
    }

    override fun onValueChanged(value: Long?) {
        // A cleared field arrives as null and is sent as NO_VALUE, because RxJava 2 streams cannot
        // carry null.
        valueChangeSubject.onNext(value ?: NO_VALUE.toLong())
    }

    private fun showHideFabForViewState(viewState: CallEquityViewState) {
        when (viewState.step) {
            // With a pot of 100, the call step shows the button for a call of 100 but hides it for
            // 150 or 0; the pot step needs only a positive pot.
            Step.ENTER_POT_SIZE -> showHideFab(viewState.potSize > 0, R.drawable.ic_arrow_forward)
            Step.ENTER_CALL_SIZE -> showHideFab(
                viewState.callSize > 0 && viewState.callSize <= viewState.potSize,
                R.drawable.ic_ok
            )
            Step.RESULT -> showHideFab(false)
        }
    }

    // Set while the hide animation runs, when the button is still VISIBLE but is about to be gone.
    private var isFabHiding = false

    private fun showHideFab(showFab: Boolean, withChangeResources: Int? = null) {
        when {
            // The animation plays only on a real visibility change (a running hide counts as one);
            // otherwise just the icon is updated, so repeated emissions do not restart it.
            showFab && (lActivityFormFab.visibility != View.VISIBLE || isFabHiding) -> {
                // When showing, the new icon is set before the fade-in starts.
                withChangeResources?.let { lActivityFormFab.setImageResource(it) }
                animateShowFab()
            }
            !showFab && lActivityFormFab.visibility != View.GONE -> {
                // When hiding, the icon change waits until the button is gone, so the old icon
                // stays visible while it fades.
                animateHideFab(withChangeResources)
            }
            else -> withChangeResources?.let { lActivityFormFab.setImageResource(it) }
        }
    }

    private fun animateShowFab() {
        isFabHiding = false
        lActivityFormFab.apply {
            visible()
            alpha = 0f
            // The button starts offset_big lower and transparent, then moves up and fades in over
            // 300 ms.
            translationY = dimen(R.dimen.offset_big).toFloat()
            animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .onAnimationEnd { lActivityFormFab.visible() }
                .start()
        }
    }

    private fun animateHideFab(withChangeResources: Int? = null) {
        isFabHiding = true
        lActivityFormFab.apply {
            // The start values are reset so the hide always begins from the fully shown position.
            visible()
            alpha = 1f
            translationY = 0f
            animate()
                .translationY(dimen(R.dimen.offset_big).toFloat())
                .alpha(0f)
                .setDuration(300)
                .onAnimationEnd {
                    // the new icon is applied only once the button is fully hidden
                    withChangeResources?.let { lActivityFormFab.setImageResource(it) }
                    isFabHiding = false
                    gone()
                }
                .start()
        }
    }
}
