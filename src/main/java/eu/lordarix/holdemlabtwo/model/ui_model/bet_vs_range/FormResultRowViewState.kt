/*
 * Immutable, parcelable state for one named result row, shown with the NORMAL value style and no
 * loading indicator unless given.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView

@Parcelize
data class FormResultRowViewState(
        val name: String,
        val value: String,
        val style: ResultRowView.ValueStyle = ResultRowView.ValueStyle.NORMAL,
        val loading: Boolean = false
): Parcelable
