package pl.zenreno.mvparchitecture.mvp

import android.os.Parcelable

/**
 * A view's state. Parcelable, so the base views can keep it in the saved instance state.
 */
interface MvpViewState : Parcelable
