/*
 * Shows a read-only preview of a range passed in the intent, with its name and percentage text,
 * and returns RESULT_OK when the user loads it or RESULT_CANCELED otherwise. onCreate reads the
 * lazy intent extras, fills the views and plays the modal-in animation. The load button, the
 * cancel button, the backdrop and back all go through finishWithAnimation, so the result is only
 * set once the closing animation has ended.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import kotlinx.android.synthetic.main.activity_accept_load_range.*

class AcceptLoadRangeActivity : AppCompatActivity() {
    companion object {
        const val ARG_RANGE = "arg.range"
        const val ARG_RANGE_NAME = "arg.range.name"
        const val ARG_PERCENT_STRING = "arg.range.percent"
    }
    // The range extra is required: the !! throws if the extra is missing or is not a Range.
    val range: Range by lazy {
        // The typed getParcelableExtra overload exists only from API 33
        if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(ARG_RANGE, Range::class.java)!!
        } else {
            (intent.getParcelableExtra<Parcelable>(ARG_RANGE) as? Range)!!
        }
    }
    // Both texts are optional; a missing extra gives null, which leaves the matching TextView
    // empty.
    val name: String? by lazy { intent.getStringExtra(ARG_RANGE_NAME) }
    val percent: String? by lazy { intent.getStringExtra(ARG_PERCENT_STRING) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_load_range)
        registerAnalytics()
        // mRange has to be assigned before refreshRange so that the view draws this range and not
        // its previous state.
        lAcceptLoadRangeView.mRange = range
        lAcceptLoadRangeView.refreshRange()
        lAcceptLoadNameText.text = name
        lAcceptLoadPercentText.text = percent

        // A tap on the root container, outside the card, counts as back and cancels.
        lAcceptLoadRootContainer.setOnClickListener { onBackPressed() }
        lAcceptLoadLoadButton.setOnClickListener { finishWithAnimation(Activity.RESULT_OK) }
        lAcceptLoadCancelButton.setOnClickListener { finishWithAnimation(Activity.RESULT_CANCELED) }
        lAcceptLoadCardsViewContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.modal_in))

    }

    override fun onPause() {
        super.onPause()
        // Replaces the default window transition with empty_anim, because the fade and modal
        // animations already show the close.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
    }

    override fun onBackPressed() {
        finishWithAnimation(Activity.RESULT_CANCELED)
    }

    // Both animations start together, but setting the result and finishing hang only on the end of
    // modal_out, so the screen stays up until that animation completes.
    private fun finishWithAnimation(resultCode: Int) {
        lAcceptLoadRootContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
        lAcceptLoadCardsViewContainer.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.modal_out).onAnimationEnd {
                finishWithResult(resultCode = resultCode)
            }
        )
    }
}
