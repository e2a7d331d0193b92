/*
 * Hosts a presenter inside a FrameLayout and ties its life to window attachment and saved state.
 * The presenter pushes states through refreshState, which renders them and keeps the last one as
 * currentState. That last state is written into a SavedState parcel on save, handed to
 * createPresenter on restore, and reused when a new presenter is built after a detach.
 */
package pl.zenreno.mvparchitecture.mvp

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.io.Serializable

/**
 * The presenter is created when state is restored, on the first attach and on an attach after a
 * detach, and is detached and destroyed on every detach.
 */
abstract class BaseMvpFrameLayout<S : MvpViewState, V : MvpView<S>, P : MvpPresenter<S, V>> : FrameLayout, MvpView<S> {

    /**
     * When true, only the FrameLayout's own state is saved, so a restore finds no SavedState and
     * passes null to createPresenter.
     */
    open val doNotSaveInstanceState: Boolean = false

    var currentState: S? = null

    lateinit var presenter: P
    /**
     * Set by onDetachedFromWindow so the next attach builds a fresh presenter instead of reusing
     * the destroyed one.
     */
    private var isPresenterDestroyed = false

    override val mvpContext: Context
        get() = context

    constructor(context: Context) : super(context) {
        // initView and initActions run inside the base constructor, before a subclass's own
        // property initializers, so they must not depend on those properties.
        initView(context, null, null)
        initActions()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs, null)
        initActions()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs, defStyleAttr)
        initActions()
    }

    open fun initActions() {}

    abstract fun createPresenter(restoredViewState: S?): P

    abstract fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int?)

    abstract fun render(newState: S)

    override fun onSaveInstanceState(): Parcelable? {
        return if (doNotSaveInstanceState) {
            super.onSaveInstanceState()
        } else {
            val superState = super.onSaveInstanceState()
            if (superState != null) {
                SavedState(superState).apply {
                    // Persists the last rendered state, or null when nothing has been rendered
                    // yet.
                    this.viewState = currentState as Serializable?
                }
            } else null
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as? SavedState
        super.onRestoreInstanceState(savedState?.superState)
        val restoredState = savedState?.viewState
        // If this runs before the attach, the attach reuses this presenter because it is
        // initialized and not destroyed.
        presenter = createPresenter(restoredState as? S).apply { onCreate() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs when no state was restored, or when a detach destroyed the presenter; then the
        // new one starts from the last rendered state.
        if (!::presenter.isInitialized || isPresenterDestroyed) {
            presenter = createPresenter(currentState).apply { onCreate() }
            isPresenterDestroyed = false
        }
        // Attaching makes the presenter push its current state straight back through refreshState.
        presenter.attachView(this as V)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter stays initialized after onDestroy, so a later attach creates a new one.
        presenter.detachView()
        presenter.onDestroy()
        isPresenterDestroyed = true
    }

    final override fun refreshState(viewState: S) {
        render(viewState)
        // Stored after render, so during render currentState still holds the previous state.
        currentState = viewState
    }

    class SavedState : View.BaseSavedState {
        var viewState: Serializable? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads fields in the same order writeToParcel writes them: the superclass state first,
         * then the view state.
         */
        private constructor(source: Parcel) : super(source) {
            viewState = source.readSerializable()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeSerializable(viewState)
        }

        companion object {

            /**
             * Android finds the creator through this static field when it rebuilds SavedState from
             * a parcel.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
