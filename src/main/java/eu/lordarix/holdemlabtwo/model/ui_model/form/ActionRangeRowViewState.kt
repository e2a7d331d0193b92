/*
 * State of one action row: a percent that defaults to Static.NO_VALUE, plus an enabled flag;
 * Serializable lets the form state write its whole map at once.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.form

import android.os.Parcel
import android.os.Parcelable
import eu.lordarix.holdemlabtwo.statics.Static
import java.io.Serializable

data class ActionRangeRowViewState (
    val percent: Float = Static.NO_VALUE.toFloat(),
    val enabled: Boolean = true
) : Parcelable, Serializable {

    /**
     * Reads percent first and enabled second, in the order writeToParcel writes them; enabled is
     * stored as 1 for true.
     */
    constructor(source: Parcel) : this(
    source.readValue(Float::class.java.classLoader) as Float,
    1 == source.readInt()
)

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(percent)
        writeInt((if (enabled) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionRangeRowViewState> = object :
            Parcelable.Creator<ActionRangeRowViewState> {
            override fun createFromParcel(source: Parcel): ActionRangeRowViewState =
                ActionRangeRowViewState(source)

            override fun newArray(size: Int): Array<ActionRangeRowViewState?> = arrayOfNulls(size)
        }
    }
}
