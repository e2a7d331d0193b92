/*
 * Base fragment for the MVP setup: it inflates the layout, creates the presenter once, attaches it
 * as the view while resumed and destroys it with the fragment. The presenter pushes states through
 * refreshState. The latest state is saved as a Parcelable and passed to createPresenter on
 * recreation.
 */
package pl.zenreno.mvparchitecture.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import pl.zenreno.navigation.NavigatorFragment

abstract class BaseMvpFragment<S : MvpViewState, V : MvpView<S>, P : MvpPresenter<S, V>> : NavigatorFragment(), MvpView<S> {

    /**
     * This.javaClass here is the companion's class, so every subclass uses the same key.
     */
    companion object { private val SAVED_VIEWSTATE = "saved.viewstate." + this.javaClass.simpleName }
    lateinit var presenter: P
    var currentState: S? = null
    open val doNotSaveInstanceState: Boolean = false

    override val mvpContext: Context?
        get() = context

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false).also {
            // The presenter is created on the first onCreateView, before setupViews and
            // initActions receive the inflated root; a view recreated from the back stack keeps it.
            initPresenter(savedInstanceState)
            setupViews(it)
            initActions(it)
        }
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        // Once the fragment holds a presenter, savedInstanceState is ignored and the existing
        // presenter keeps its state.
        if (::presenter.isInitialized) return
        val viewState: S? =
                if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_VIEWSTATE)) {
                    savedInstanceState.getParcelable(SAVED_VIEWSTATE)
                } else null
        presenter = createPresenter(viewState).also {
            it.onCreate()
        }

    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // The cast is unchecked because V is erased; the concrete fragment is expected to
        // implement V itself.
        presenter.attachView(this as V)
    }

    @CallSuper
    override fun onPause() {
        // From onPause until the next onResume, the presenter has no view to push states to.
        presenter.detachView()
        super.onPause()
    }

    @CallSuper
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    @CallSuper
    final override fun refreshState(viewState: S) {
        // Render runs before the assignment, so during render currentState still holds the
        // previous state for comparison.
        render(viewState)
        currentState = viewState
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        if (!doNotSaveInstanceState) {
            currentState?.let {
                outState.putParcelable(SAVED_VIEWSTATE, it)
            }
        }
        super.onSaveInstanceState(outState)
    }

    abstract fun render(newState: S)
    abstract fun createPresenter(restoredViewState: S?): P
    @LayoutRes
    abstract fun getLayoutId(): Int
    open fun setupViews(view: View) {}
    open fun initActions(view: View) {}
}
