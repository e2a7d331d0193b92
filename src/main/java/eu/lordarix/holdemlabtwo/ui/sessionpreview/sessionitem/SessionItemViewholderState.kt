/*
 * Holds what one player row displays: an id, an optional name and an optional range or hole cards.
 * It is parcelable so it can be put into a Bundle.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem

import android.os.Parcelable

import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.Range

import kotlinx.android.parcel.Parcelize

import java.util.Arrays

@Parcelize
data class SessionItemViewholderState(
    val playerId: Int,
    val name: String?,
    val range: Range? = null,
    val cards: Array<Card>? = null
) : Parcelable {

    // Compares cards by content; playerId is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SessionItemViewholderState

        if (name != other.name) return false
        if (range != other.range) return false
        // Arrays.equals treats two null arrays as equal and otherwise compares them element by
        // element.
        if (!Arrays.equals(cards, other.cards)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (range?.hashCode() ?: 0)
        // Arrays.hashCode matches the content-based comparison above, so equal states hash alike;
        // playerId is left out here too.
        result = 31 * result + (cards?.let { Arrays.hashCode(it) } ?: 0)
        return result
    }
}
