/*
 * Contract for a view that reacts to pinch zoom through a scale factor.
 */
package eu.lordarix.holdemlabtwo.ui.widget

interface Scalable {

    fun onScale(scaleFactor: Float)
}
