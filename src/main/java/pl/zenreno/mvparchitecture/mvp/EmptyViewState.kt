/*
 * A state with no data that still meets Parcelable by writing a single int and reading it back. It
 * does not override equals, so each new instance counts as a change in
 * BaseMvpPresenter.refreshState.
 */
package pl.zenreno.mvparchitecture.mvp

import android.os.Parcel
import android.os.Parcelable

class EmptyViewState : MvpViewState {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    class Creator : Parcelable.Creator<EmptyViewState> {

        override fun createFromParcel(parcel: Parcel): EmptyViewState {
            // The value is read only to consume what writeToParcel wrote.
            parcel.readInt()
            return EmptyViewState()
        }

        override fun newArray(size: Int): Array<EmptyViewState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EmptyViewState> = Creator()
    }
}
