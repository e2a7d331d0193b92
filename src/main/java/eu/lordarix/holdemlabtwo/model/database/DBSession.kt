/*
 * Session record whose predefined flag is always false.
 */
package eu.lordarix.holdemlabtwo.model.database

import org.joda.time.DateTime

data class DBSession(override val id: Int, override val name: String, override val parent: Int, val dateTime: DateTime)
    : DBItem {
    /**
     * Declared in the body rather than the constructor, so it is fixed for every session and is
     * left out of equals, hashCode and copy.
     */
    override val isPredefined: Boolean = false
}
