/*
 * Runs a stepped form for betting against a range: a hand is picked, pot, bet and raise sizes are
 * entered, action filters are chosen, and a result is shown, with one fragment per step in a
 * single container. The presenter owns the form state and emits view states. The activity compares
 * each state's step number with the last one applied and then pushes a new fragment, pops back to
 * an earlier step's named back stack entry, or updates the current fragment in place. Input flows
 * the other way as presenter calls: FAB clicks, fragment callbacks, and typed values sent through
 * a subject.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.example.calculationlib.utils.dimen

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState.Step
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.form.ActionRangesFormFragment
import eu.lordarix.holdemlabtwo.ui.form.EnterValueFragment
import eu.lordarix.holdemlabtwo.ui.form.SelectHandFragment
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.visible

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_form.*

class BetRangeEquityActivity : AppCompatActivity(), BetRangeEquityVP.View, EnterValueFragment.TextListener {
    // Satisfies the view contract by handing the presenter this same instance.
    override val activity: BetRangeEquityActivity = this

    // EnterValueFragment input is pushed here. Being a PublishSubject, it gives an observer only
    // the values sent after it subscribes.
    private val valueChangeSubject = PublishSubject.create<Long>()

    // The last state applied to the screen, which setStep measures each new state against. It
    // starts at SELECT_HAND to match the fragment that onCreate shows first.
    private var currentViewStep = BetRangeEquityViewState(Step.SELECT_HAND)

    // Read on first use. Before Tiramisu the typed getParcelableExtra overload is not available,
    // so the untyped result is cast. A missing extra, or one of the wrong type, ends in a
    // NullPointerException from !!.
    val range: Range by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_RANGE, Range::class.java)!!
        } else {
            (intent.getParcelableExtra<Parcelable>(ARG_RANGE) as? Range)!!
        }
    }
    val tableCards: TableCards by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_TABLE_CARDS, TableCards::class.java)!!
        } else {
            (intent.getParcelableExtra<Parcelable>(ARG_TABLE_CARDS) as? TableCards)!!
        }
    }
    // Handed to SelectHandFragment together with playersNames. Both throw on first use if the
    // extra is absent.
    val hands: IntArray by lazy { intent.getIntArrayExtra(ARG_HANDS)!! }
    private val playersNames: Array<String> by lazy { intent.getStringArrayExtra(ARG_PLAYERS_NAMES)!! }
    // Built on first access, which happens in onCreate through observeViewState, so the range and
    // table card extras are read at that point.
    val presenter: BetRangeEquityVP.Presenter by lazy { BetRangeEquityPresenter(this, range, tableCards) }

    private var disposeBag = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)
        setTitle(R.string.title_bet_range_title)
        logFirebaseEvent("z_bet_range_equity")
        // The FAB is the only "next" control; the presenter decides whether the step may advance.
        lActivityFormFab.setOnClickListener {
            presenter.clickNext()
        }
        observeViewState()
        // The first fragment is also added under its step's back stack name, so a later pop can
        // return to it. A recreated screen starts again at the first step, as its new presenter
        // does, so the restored fragments are dropped first.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        showFragment(getFragmentForViewState(currentViewStep), backstackName(currentViewStep.step.number))
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        observeViewState()
    }

    override fun onPause() {
        // clear disposes the subscription but leaves the bag reusable for the next onResume.
        disposeBag.clear()
        super.onPause()
    }

    private fun observeViewState() {
        // onCreate and onResume both subscribe; the later one replaces the earlier, so each state
        // is applied once.
        disposeBag.clear()
        presenter.observeViewState().observeOn(AndroidSchedulers.mainThread())
                .subscribe { viewState ->
                    setStep(viewState)
                    showHideFabForViewState(viewState)
                    currentViewStep = viewState
                }.addTo(disposeBag)
    }

    // Example: if the current step number is 2 and a state with step 4 arrives, the step 4
    // fragment is pushed under "…prefix.4". If step 1 arrives instead, the stack pops back to the
    // "…prefix.1" entry. An equal number means the same screen changed, so it is updated in place.
    private fun setStep(viewState: BetRangeEquityViewState) {
        when {
            viewState.step.number > currentViewStep.step.number -> {
                showFragment(getFragmentForViewState(viewState), backstackName(viewState.step.number))
            }
            viewState.step.number < currentViewStep.step.number -> {
                backToFragment(backstackName(viewState.step.number))
            }
            else -> {
                // Only these two fragment types take live updates; an equal state on any other
                // step changes nothing here.
                val fragment = supportFragmentManager.findFragmentById(R.id.lActivityFormContentContainer)
                if (fragment is ActionRangesFormFragment) {
                    fragment.setState(viewState.actionRangesState)
                }
                if (fragment is BetRangeEquityResultFragment) {
                    fragment.refreshResults(viewState.result)
                }
            }
        }
    }

    override fun observeValueChange(): Observable<Long> {
        return valueChangeSubject
    }

    // Builds a fresh fragment and wires its callbacks to the presenter. The value steps are
    // prefilled from the state, so returning to a step shows what was entered before.
    fun getFragmentForViewState(viewState: BetRangeEquityViewState): Fragment {
        with(viewState) {
            when (step) {
                Step.SELECT_HAND -> {
                    val fragment = SelectHandFragment.newInstance((getString(R.string.bet_equity_select_hand_title)),
                            getString(R.string.bet_equity_select_hand_subtitle), playersNames, hands)
                    fragment.onChooseAnotherHandListener = {
                        presenter.selectAnotherHand()
                    }
                    fragment.onSelectHandListener = {
                        presenter.selectHand(it)
                    }
                    fragment.onBluffListener = {
                        presenter.onBluffSelected()
                    }
                    return fragment
                }

                Step.POT_SIZE -> {
                    val fragment = EnterValueFragment.newInstance((getString(R.string.bet_equity_pot_title)),
                            getString(R.string.bet_equity_pot_subtitle), getString(R.string.bet_equity_pot_value_name),
                            currentValue = potSize)
                    fragment.textListener = this@BetRangeEquityActivity
                    return fragment
                }

                Step.BET_SIZE -> {
                    val fragment = EnterValueFragment.newInstance((getString(R.string.bet_equity_bet_title)),
                            getString(R.string.bet_equity_bet_subtitle), getString(R.string.bet_equity_bet_value_name),
                            currentValue = betSize)
                    fragment.textListener = this@BetRangeEquityActivity
                    return fragment
                }

                // The raise step can be skipped through skipListener, and the entered raise is
                // bounded below by the bet size.
                Step.RAISE_SIZE -> {
                    val fragment = EnterValueFragment.newInstance((getString(R.string.bet_equity_raise_title)),
                            getString(R.string.bet_equity_raise_subtitle), getString(R.string.bet_equity_raise_value_name),
                            currentValue = raiseSize, skipMessage = getString(R.string.bet_equity_raise_skip_message), minValue = betSize)
                    fragment.textListener = this@BetRangeEquityActivity
                    fragment.skipListener = {
                        presenter.skipValue()
                    }
                    return fragment
                }

                Step.SELECT_ACTIONS_FILTERS -> {
                    val fragment = ActionRangesFormFragment.newInstance(getString(R.string.bet_equity_range_actions_title),
                            getString(R.string.bet_equity_range_actions_subtitle), viewState.actionRangesState)
                    fragment.actionSelectListener = {
                        presenter.selectActionFilter(it.actionId)
                    }
                    return fragment
                }

                Step.RESULT -> {
                    // Receives every collected value. backToStepListener passes a step number to
                    // the presenter, and the lower step that comes back makes setStep pop to that
                    // step's entry.
                    val fragment = BetRangeEquityResultFragment.newInstance(hand, potSize, betSize, raiseSize, actionRangesState, result)
                    fragment.backToStepListener = {
                        presenter.editStepByNumber(it)
                    }
                    return fragment
                }
            }
        }
    }

    // For example, number 3 gives "bet.range.backstack.prefix.3", which is the name backToFragment
    // later pops to.
    fun backstackName(number: Int) = "$BACKSTACK_PREFIX$number"

    // Every step is added to the back stack under its name, with separate pop animations so that
    // going back slides the other way.
    fun showFragment(fragment: Fragment, backstackName: String? = null) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
                .replace(R.id.lActivityFormContentContainer, fragment)
                .addToBackStack(backstackName)
                .commit()
    }

    // Back does not pop fragments directly. The presenter decides, and any pop happens through the
    // earlier step state it emits.
    override fun onBackPressed() {
        presenter.onBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up leaves the whole form at once instead of stepping back.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun backToFragment(backstackName: String?) {
        // Flag 0 pops the entries above the named one but keeps that entry, so its fragment
        // becomes the visible one again.
        supportFragmentManager.popBackStack(backstackName, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is forwarded to the presenter before the base class handles it.
        presenter.onResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onValueChanged(value: Long?) {
        // An empty entry arrives as null and is sent on as Static.NO_VALUE, because RxJava streams
        // cannot carry null.
        valueChangeSubject.onNext(value ?: Static.NO_VALUE.toLong())
    }

    // On value steps the FAB appears only once the value is zero or more, and on the filter step
    // only once the ranges are filled. The hand step advances through the fragment's own
    // callbacks, and the result step ends the flow, so neither shows a FAB.
    private fun showHideFabForViewState(viewState: BetRangeEquityViewState) {
        with(viewState) {
            when (step) {
                Step.SELECT_HAND -> showHideFab(show = false)
                Step.POT_SIZE -> showHideFab(show = potSize >= 0, changeResourcesTo = R.drawable.ic_arrow_forward)
                Step.BET_SIZE -> showHideFab(show = betSize >= 0, changeResourcesTo = R.drawable.ic_arrow_forward)
                Step.RAISE_SIZE -> showHideFab(show = raiseSize >= 0, changeResourcesTo = R.drawable.ic_arrow_forward)
                Step.SELECT_ACTIONS_FILTERS -> showHideFab(show = actionRangesState.isFilled(), changeResourcesTo = R.drawable.ic_ok)
                Step.RESULT -> showHideFab(show = false)
            }
        }
    }

    // Set while the hide animation runs, when the FAB is still VISIBLE but is about to be gone.
    private var isFabHiding = false

    private fun showHideFab(show: Boolean, changeResourcesTo: Int? = null) {
        // The visibility checks keep a repeated state from restarting an animation (a running hide
        // counts as hidden). When no show or hide is needed, only the icon is swapped.
        if (show && (lActivityFormFab.visibility != View.VISIBLE || isFabHiding)) {
            changeResourcesTo?.let {
                lActivityFormFab.setImageResource(it)
            }
            animateShowFab()
        } else if (!show && lActivityFormFab.visibility != View.GONE) {
            // When hiding, any new icon is applied only after the fade ends, so the button keeps
            // its old icon while it disappears.
            animateHideFab(changeResourcesTo)
        } else {
            changeResourcesTo?.let {
                lActivityFormFab.setImageResource(it)
            }
        }
    }

    // Starts transparent and offset_big below its place, then slides up and fades in over 300 ms.
    // Clearing isFabHiding first marks the button as shown again for showHideFab.
    private fun animateShowFab() {
        isFabHiding = false
        lActivityFormFab.visible()
        lActivityFormFab.alpha = 0f
        lActivityFormFab.translationY = dimen(R.dimen.offset_big).toFloat()
        // The end callback sets visibility again, in case another change hid the view during the
        // animation.
        lActivityFormFab.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .onAnimationEnd { lActivityFormFab.visible() }
                .start()
    }

    // Fades out while sliding down by offset_big over 300 ms. The button is set GONE only when the
    // animation ends, which is why isFabHiding covers the gap in between.
    private fun animateHideFab(changeResourcesTo: Int? = null) {
        isFabHiding = true
        lActivityFormFab.visible()
        lActivityFormFab.alpha = 1f
        lActivityFormFab.animate()
                .translationY(dimen(R.dimen.offset_big).toFloat())
                .alpha(0f)
                .setDuration(300)
                .onAnimationEnd {
                    // The icon swap happens once the button is invisible, so the change is never
                    // seen.
                    changeResourcesTo?.let {
                        lActivityFormFab.setImageResource(it)
                    }
                    isFabHiding = false
                    lActivityFormFab.gone()
                }
                .start()
    }

    // Intent extra keys. A caller must supply all four extras, because each lazy property above
    // throws when its extra is missing. BACKSTACK_PREFIX only builds the fragment back stack
    // names.
    companion object {
        const val ARG_RANGE = "arg.bet.range.range"
        const val ARG_TABLE_CARDS = "arg.bet.range.tablecards"
        const val ARG_HANDS = "arg.bet.range.hands"
        const val ARG_PLAYERS_NAMES = "arg.bet.range.players.names"
        const val BACKSTACK_PREFIX = "bet.range.backstack.prefix."
    }
}
