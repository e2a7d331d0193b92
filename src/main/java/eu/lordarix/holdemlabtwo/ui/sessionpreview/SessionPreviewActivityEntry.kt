/*
 * Carries the preview's launch arguments (optional database id, optional Firestore id, name) into
 * an Intent and rebuilds them from one.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import android.content.Intent

import java.io.Serializable

import pl.zenreno.navigation.ActivityEntry

class SessionPreviewActivityEntry(
    val sessionDbId: Int? = null, val fireStoreId: String? = null, val name: String
) : ActivityEntry {

    override val type = SessionPreviewActivity::class.java

    override fun putToIntent(): (Intent) -> Unit {
        return { intent ->
            intent.putExtra(PARAM_DATABASE_ID, sessionDbId as Serializable?)
            intent.putExtra(PARAM_FIRESTORE_ID, fireStoreId)
            intent.putExtra(PARAM_NAME, name)
        }
    }

    /**
     * The -1 default turns a missing id back into null, so a stored id of -1 also reads as null. A
     * missing name becomes an empty string.
     */
    constructor(intent: Intent): this(
        intent.getIntExtra(PARAM_DATABASE_ID, -1).takeIf { it != -1 },
        intent.getStringExtra(PARAM_FIRESTORE_ID),
        intent.getStringExtra(PARAM_NAME) ?: ""
    )

    companion object {
        private const val PARAM_DATABASE_ID = "param.sessionpreview.session.db.id"
        private const val PARAM_FIRESTORE_ID = "param.sessionpreview.firestore.id"
        private const val PARAM_NAME = "param.sessionpreview.name"
    }
}
