package pl.zenreno.mvparchitecture.mvp

import android.content.Context
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import pl.zenreno.navigation.NavigatorActivity

/**
 * Base activity, implementing part of MVP View
 * @param V see details for [MvpView]
 * @param P see details for [MvpPresenter]
 */
abstract class BaseMvpActivity<S : MvpViewState, V : MvpView<S>, P : MvpPresenter<S, V>> : NavigatorActivity(), MvpView<S>  {

    /**
     * The suffix comes from the companion object's class, so every subclass uses the same key.
     */
    companion object { private val SAVED_VIEWSTATE = "saved.viewstate." + this.javaClass.simpleName }
    lateinit var presenter: P
    var currentState: S? = null
    /**
     * Flag weather do not store currentState in instanceState bundle before killing the activity
     */
    open val doNotSaveInstanceState: Boolean = false
    /**
     * Flag indicating if this activity is "dependent" on fragment and it's presenter, with respective lifecycle triggers.
     * If true then this view's presenter instance will be retained.
     */
    open val statefulPresenter: Boolean = false

    override val mvpContext: Context
        get() = this

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // The presenter is created after the layout is set and before setupViews and initActions,
        // so both can use it.
        initPresenter(savedInstanceState)
        setupViews()
        initActions()
    }

    private fun initPresenter(savedInstanceState: Bundle?) {
        val viewState: S? =
                if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_VIEWSTATE)) {
                    savedInstanceState.getParcelable(SAVED_VIEWSTATE)
                } else null

        presenter = if (statefulPresenter) {
            @Suppress("UNCHECKED_CAST")
            var p: P? = getLastCustomNonConfigurationInstance() as? P
            if (p == null) {
                p = createPresenter(viewState)
                p.onCreate()
            }
            p
        } else {
            val p = createPresenter(viewState)
            p.onCreate()
            p
        }
    }

    @CallSuper
    override final fun onRetainCustomNonConfigurationInstance(): Any? {
        return presenter
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Unchecked cast: the subclass must implement V. The view is attached only between
        // onResume and onPause.
        presenter.attachView(this as V)
    }

    @CallSuper
    override fun onPause() {
        presenter.detachView()
        super.onPause()
    }

    @CallSuper
    override fun onDestroy() {
        // A retained presenter outlives a configuration change, so it is destroyed only when the
        // activity is finishing.
        if (isFinishing || !statefulPresenter) {
            presenter.onDestroy()
        }
        super.onDestroy()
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

    @CallSuper
    override final fun refreshState(viewState: S) {
        render(viewState)
        currentState = viewState
    }

    abstract fun render(newState: S)
    abstract fun createPresenter(restoredViewState: S?): P
    @get:LayoutRes
    abstract val layoutId: Int
    open fun setupViews() {}
    open fun initActions() {}


}
