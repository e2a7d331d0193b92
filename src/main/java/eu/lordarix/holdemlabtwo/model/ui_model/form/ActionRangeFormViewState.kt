/*
 * Parcelable form state that maps each ActionType to its row state and saves or restores that map
 * through a Parcel; isFilled checks the CALL, FOLD and RAISE rows together.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.form

import android.os.Parcel
import android.os.Parcelable
import eu.lordarix.holdemlabtwo.statics.Static

data class ActionRangeFormViewState(
    val actions: HashMap<ActionType, ActionRangeRowViewState> = HashMap()
) : Parcelable {

    constructor(source: Parcel) : this(
        actions = source.readSerializable() as HashMap<ActionType, ActionRangeRowViewState>
    )

    fun isFilled(): Boolean {
        // Elvis binds tighter than >=, so each row's percent, or Static.NO_VALUE when that row is
        // absent, must be at least zero.
        return actions[ActionType.CALL]?.percent ?: Static.NO_VALUE.toFloat() >= 0
                && actions[ActionType.FOLD]?.percent ?: Static.NO_VALUE.toFloat() >= 0

                && actions[ActionType.RAISE]?.percent ?: Static.NO_VALUE.toFloat() >= 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The whole map goes in as one Serializable value, which the Parcel constructor casts
        // back.
        writeSerializable(actions)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionRangeFormViewState> = object : Parcelable.Creator<ActionRangeFormViewState> {
            override fun createFromParcel(source: Parcel): ActionRangeFormViewState = ActionRangeFormViewState(source)
            override fun newArray(size: Int): Array<ActionRangeFormViewState?> = arrayOfNulls(size)
        }
    }
}
