/*
 * Extension helpers for activities and contexts: starting an activity by its type, returning a
 * result and finishing, and logging Firebase events. logFirebaseEvent turns typed key/value pairs
 * into a Bundle, then sends the event to Analytics and records its name in Crashlytics.
 * registerAnalytics logs a select-content event named after the receiver's runtime class.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.HoldemLabApp

inline fun <reified T: Activity> Activity.navigate(extras: Bundle? = null, requestCode: Int? = null) {
    val intent = Intent(this, T::class.java).apply {
        extras?.let { putExtras(extras) }
    }

    // A non-null requestCode uses startActivityForResult, so the caller gets that code back in
    // onActivityResult; null starts the activity with no result expected.
    if(requestCode != null) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun Activity.finishWithResult(extras: Bundle? = null, resultCode: Int = Activity.RESULT_OK) {
    val intent = Intent().apply {
        extras?.let { putExtras(extras) }
    }
    // The result is set before finishing so it reaches the calling activity.
    setResult(resultCode, intent)
    ActivityCompat.finishAfterTransition(this)
}

fun Context.registerAnalytics() : FirebaseAnalytics {
    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    val bundle = Bundle()
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this::class.java.simpleName)
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    return mFirebaseAnalytics
}

fun Context.logFirebaseEvent(event: String, params: List<Pair<String, Any>> = listOf()) {
    val bundle = Bundle()
    // Each type check is separate, and values of any other type are left out of the bundle. An
    // Array is stored only when its element type is String.
    params.forEach {
        if(it.second is String) bundle.putString(it.first, it.second as String)
        if(it.second is Int) bundle.putInt(it.first, it.second as Int)
        if(it.second is Double) bundle.putDouble(it.first, it.second as Double)
        if(it.second is Float) bundle.putFloat(it.first, it.second as Float)
        if(it.second is Boolean) bundle.putBoolean(it.first, it.second as Boolean)
        if(it.second is Array<*> && (it.second as Array<*>).isArrayOf<String>()) bundle.putStringArray(it.first, it.second as Array<String>)
        if(it.second is IntArray) bundle.putIntArray(it.first, it.second as IntArray)
    }

    FirebaseAnalytics.getInstance(this).logEvent(event, bundle)
    // The event name is also kept as a Crashlytics log line, so it shows up in crash reports.
    FirebaseCrashlytics.getInstance().log(event)
}

fun Activity.app() : HoldemLabApp = application as HoldemLabApp

/**
 * When no string resource has this name, getIdentifier returns 0 and getString throws
 * Resources.NotFoundException.
 */
fun Context.getStringFromResourcesByName(name: String): String = getString(resources.getIdentifier(name, "string", packageName))
