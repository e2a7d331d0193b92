/*
 * View helpers for inflating into a parent, looking up a drawable by resource name, switching
 * visibility, and listening for tab selection while ignoring reselect and unselect events.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/**
 * With attachToRoot false, the parent only supplies layout params and the returned view is not
 * added to it.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * getIdentifier returns 0 when this package has no drawable with that name, so callers must check
 * for 0.
 */
fun View.getDrawableIdFromName(name: String): Int {
    return context.resources.getIdentifier(name, "drawable", "eu.lordarix.holdemlabtwo")
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visibleOrInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun TabLayout.setOnTabSelected(onTabSelectd: (TabLayout.Tab) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            onTabSelectd(tab)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    })
}
