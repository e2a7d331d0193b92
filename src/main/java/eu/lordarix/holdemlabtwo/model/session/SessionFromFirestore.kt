/*
 * Wraps a session with its name, player name and Firestore id.
 */
package eu.lordarix.holdemlabtwo.model.session

data class SessionFromFirestore(
        val session: CurrentSession,
        val name: String,
        val playerName: String,
        val firestoreId: String
)
