/*
 * Session entry that carries a Joda DateTime; unlike the other entries, it fixes isPredefined
 * rather than taking it as a parameter.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.save_load

import org.joda.time.DateTime

data class SessionViewState(
        override val id: Int,
        override val name: String,
        val dateTime: DateTime,
        override val onClick: () -> Unit,
        override val onDelete: () -> Unit,
        override val onRename: () -> Unit
) : SaveLoadItemState {
    /**
     * Declared in the body, so it is always false and is left out of equals, hashCode, toString
     * and copy.
     */
    override val isPredefined: Boolean = false
}
