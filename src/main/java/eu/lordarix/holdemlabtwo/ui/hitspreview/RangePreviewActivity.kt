/*
 * A modal screen that shows a poker range in a RangeView grid, with a combination count and a
 * percentage, and closes with a result code. Intent extras are read lazily. onCreate sets up the
 * shared views, then one of two modes: hit preview when ARG_HAND_RANGE is present, plain range
 * preview otherwise. It then wires the buttons and plays the modal-in animation. Every exit goes
 * through finishWithAnimation, which returns the result code only after the card's modal_out
 * animation ends. The removal-effect switch recomputes the counts against cardRemovalEffectRange
 * instead of selectableRange.
 */
package eu.lordarix.holdemlabtwo.ui.hitspreview

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.ui.widget.RangeView
import eu.lordarix.holdemlabtwo.util.extensions.and
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visible
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

/**
 * ARG_RANGE and ARG_SELECTABLE_RANGE are required. The other extras fall back to null, an empty
 * string, false or THIRD_ACTION_TYPE_NONE.
 */
class RangePreviewActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent extra keys read by the lazy properties below, so callers must put extras under
         * these exact strings.
         */
        const val ARG_HAND_RANGE = "arg.hand.range"
        const val ARG_RANGE = "arg.range"
        const val ARG_SELECTABLE_RANGE = "arg.selectable.range"
        const val ARG_TITLE = "arg.name"
        const val ARG_SELECTED = "arg.selected"
        const val ARG_POSITIVE_ACTION_NAME = "arg.positive.action.name"
        const val ARG_THIRD_ACTION_TYPE = "arg.third.action.type"
        const val ARG_REMOVAL_EFFECT_RANGE = "arg.removal.effect.range"

        /**
         * Values for ARG_THIRD_ACTION_TYPE: NONE hides the third button, while ADD and DELETE each
         * choose its icon in configureHitPreview.
         */
        const val THIRD_ACTION_TYPE_NONE = 0
        const val THIRD_ACTION_TYPE_ADD = 1
        const val THIRD_ACTION_TYPE_DELETE = 2

        /**
         * Result code sent when the third action button is tapped, beside RESULT_OK and
         * RESULT_CANCELED.
         */
        const val RESULT_THIRD_ACTION = 101

    }


    /**
     * From API 33 the typed overload is used; older versions use the deprecated call with a safe
     * cast, so an extra of the wrong type reads as null. A non-null value selects hit-preview
     * mode.
     */
    private val handRange: Range? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_HAND_RANGE, Range::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<android.os.Parcelable>(ARG_HAND_RANGE) as? Range
        }
    }

    /**
     * The non-null assertion throws on first access, inside onCreate via configureShared, if the
     * extra is missing or is not a Range.
     */
    private val range: Range by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_RANGE, Range::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<android.os.Parcelable>(ARG_RANGE) as? Range)!!
        }
    }

    /**
     * Same requirement as range. Its count is the denominator for the counts and percent unless
     * the removal effect is on.
     */
    private val selectableRange: Range by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_SELECTABLE_RANGE, Range::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<android.os.Parcelable>(ARG_SELECTABLE_RANGE) as? Range)!!
        }
    }

    /**
     * When null, the removal-effect switch container is hidden, so the user cannot turn
     * isRemovalEffect on and the !! uses in refreshRangePreview are not reached.
     */
    private val cardRemovalEffectRange: Range? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            intent.getParcelableExtra(ARG_REMOVAL_EFFECT_RANGE, Range::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<android.os.Parcelable>(ARG_REMOVAL_EFFECT_RANGE) as? Range
        }
    }

    private val rangeName: String by lazy { intent.getStringExtra(ARG_TITLE) ?: "" }

    private val isSelected: Boolean by lazy { intent.getBooleanExtra(ARG_SELECTED, false) }

    private val positiveActionName: String? by lazy { intent.getStringExtra(ARG_POSITIVE_ACTION_NAME) }

    private val thirdActionType: Int by lazy { intent.getIntExtra(ARG_THIRD_ACTION_TYPE, THIRD_ACTION_TYPE_NONE) }

    /**
     * Set only by the removal-effect switch listener and read by refreshRangePreview.
     */
    private var isRemovalEffect = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hits_preview)
        registerAnalytics()
        logFirebaseEvent("z_range_preview_activity")
        // The views must be configured after setContentView, because every helper looks its views
        // up with findViewById.
        configureViews()
        initActions()
        findViewById<CardView>(R.id.lRangePreviewCardviewContainer)
            .startAnimation(AnimationUtils.loadAnimation(this@RangePreviewActivity, R.anim.modal_in))
    }

    /**
     * Empty transitions replace the system animation so that it does not play over the custom
     * modal animations.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
    }

    /**
     * Back goes through the same animated exit with RESULT_CANCELED instead of finishing at once.
     */
    override fun onBackPressed() {
        finishWithAnimation(Activity.RESULT_CANCELED)
    }

    private fun initActions() {
        // A tap on the root container outside the card cancels.
        findViewById<FrameLayout>(R.id.lRangePreviewRootContainer).setOnClickListener {
            finishWithAnimation(Activity.RESULT_CANCELED)
        }
        findViewById<Button>(R.id.lRangePreviewBackButton).setOnClickListener {
            finishWithAnimation(Activity.RESULT_CANCELED)
        }
        findViewById<Button>(R.id.lRangePreviewPositiveButton).setOnClickListener {
            finishWithAnimation(Activity.RESULT_OK)
        }
        // Calls refreshRangePreview in either mode, which rewrites the combination and percent
        // texts and the grid.
        findViewById<Switch>(R.id.lRangePreviewRemovalEffectSwitch).setOnCheckedChangeListener { _, isChecked ->
            isRemovalEffect = isChecked
            refreshRangePreview()
        }

        // Changing combinationInsteadNames alone does not redraw; refreshRange is needed
        // afterwards.
        findViewById<Switch>(R.id.lRangePreviewCombinationsSwitch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<RangeView>(R.id.lRangePreviewRangeView).combinationInsteadNames = isChecked
            findViewById<RangeView>(R.id.lRangePreviewRangeView).refreshRange()
        }
        findViewById<ImageButton>(R.id.lRangePreviewThirdActionImageButton).setOnClickListener {
            finishWithAnimation(RESULT_THIRD_ACTION)
        }
    }

    /**
     * configureShared runs first, so the mode-specific setup can override its choices, such as the
     * positive button's visibility.
     */
    private fun configureViews() {
        configureShared()
        handRange?.let {
            configureHitPreview(it)
        } ?: run {
            configureRangePreview()
        }
    }

    private fun configureShared() {
        configureRange(range, selectableRange)
        configureName()
        // The positive button is shown only when a label extra was given, and configureHitPreview
        // may hide it again.
        findViewById<Button>(R.id.lRangePreviewPositiveButton).visibleOrGone(positiveActionName != null)
        findViewById<Button>(R.id.lRangePreviewPositiveButton).text = positiveActionName
        findViewById<LinearLayout>(R.id.lRangePreviewRemovalEffectContainer).visibleOrGone(cardRemovalEffectRange != null)
    }

    /**
     * The parameter is handRange and this.range is the ARG_RANGE range. Example: handRange has 12
     * combinations, all 12 are also found in `range and this.range`, and isSelected is false.
     * isAllSelectedExceptMyHits is then true, the text is drawn in colorPrimaryLight and the
     * positive button is hidden.
     */
    private fun configureHitPreview(range: Range) {
        val handsInPreviewedRange = range and this.range
        findViewById<TextView>(R.id.lRangePreviewCombinations).text =
            "(${range.hands.cardinality()}/${selectableRange.hands.cardinality()})"
        val isAllSelectedExceptMyHits = handsInPreviewedRange.hands.cardinality() == range.hands.cardinality() && !isSelected
        findViewById<TextView>(R.id.lRangePreviewAlreadySelectedTv).visible()
        findViewById<TextView>(R.id.lRangePreviewAlreadySelectedTv).setTextColor(ContextCompat.getColor(this,
            if (isSelected || isAllSelectedExceptMyHits) R.color.colorPrimaryLight else R.color.text_secondary))
        findViewById<TextView>(R.id.lRangePreviewAlreadySelectedTv).text =
            if (isSelected) getString(R.string.range_preview_all_selected)
            else this.getString(R.string.range_preview_already_selected, handsInPreviewedRange.hands.cardinality(),
                range.hands.cardinality())
        // Example: 30 over 120 gives 0.25 for toPercentString. A selectable count of 0 gives NaN
        // or Infinity from float division rather than an exception.
        findViewById<TextView>(R.id.lRangePreviewPercent).text =
            ((range.hands.cardinality().toFloat()) / (selectableRange.hands.cardinality())).toPercentString()
        findViewById<Button>(R.id.lRangePreviewPositiveButton).visibleOrGone(!isAllSelectedExceptMyHits)
        findViewById<ImageButton>(R.id.lRangePreviewThirdActionImageButton).visibleOrGone(
            thirdActionType != THIRD_ACTION_TYPE_NONE
        )
        // Any type other than ADD or DELETE keeps the layout's default icon.
        if (thirdActionType == THIRD_ACTION_TYPE_ADD) {
            findViewById<ImageButton>(R.id.lRangePreviewThirdActionImageButton).setImageResource(R.drawable.ic_cut_selector)
        } else if (thirdActionType == THIRD_ACTION_TYPE_DELETE) {
            findViewById<ImageButton>(R.id.lRangePreviewThirdActionImageButton).setImageResource(R.drawable.ic_delete_dark_selector)
        }
    }

    /**
     * Plain range mode hides the views used only by hit preview.
     */
    private fun configureRangePreview() {
        findViewById<TextView>(R.id.lRangePreviewAlreadySelectedTv).gone()
        findViewById<ImageButton>(R.id.lRangePreviewThirdActionImageButton).gone()
        refreshRangePreview()
    }

    /**
     * The numerator is the count of `range and X` and the denominator is the count of X, where X
     * is the removal range when the switch is on and the selectable range otherwise. Example: 40
     * and 160 give "(40/160)" and 0.25.
     */
    private fun refreshRangePreview() {
        if (isRemovalEffect) {
            findViewById<TextView>(R.id.lRangePreviewCombinations).text =
                "(${(range and cardRemovalEffectRange).hands.cardinality()}/${cardRemovalEffectRange!!.hands.cardinality()})"
            findViewById<TextView>(R.id.lRangePreviewPercent).text =
                ((range and cardRemovalEffectRange).hands.cardinality().toFloat() / cardRemovalEffectRange!!.hands.cardinality()).toPercentString()
            // The grid gets the combined range, with the removal range as its selectable range.
            configureRange(range and cardRemovalEffectRange, cardRemovalEffectRange!!)
        } else {
            findViewById<TextView>(R.id.lRangePreviewCombinations).text =
                "(${(range and selectableRange).hands.cardinality()}/${selectableRange.hands.cardinality()})"
            findViewById<TextView>(R.id.lRangePreviewPercent).text =
                ((range and selectableRange).hands.cardinality().toFloat() / selectableRange.hands.cardinality()).toPercentString()
            configureRange(range, selectableRange)
        }
    }

    private fun configureName() {
        findViewById<TextView>(R.id.lRangePreviewModalName).visibleOrGone(rangeName.isNotEmpty())
        findViewById<TextView>(R.id.lRangePreviewModalName).text = rangeName
    }

    /**
     * When handRange is present it is set as the highlight on every call. selectableRange is
     * non-null, so the let always runs.
     */
    private fun configureRange(range: Range, selectableRange: Range) {
        handRange?.let { findViewById<RangeView>(R.id.lRangePreviewRangeView).mHighlightedRange = it }
        findViewById<RangeView>(R.id.lRangePreviewRangeView).mRange = range
        selectableRange.let { findViewById<RangeView>(R.id.lRangePreviewRangeView).mSelectableRange = selectableRange }
        findViewById<RangeView>(R.id.lRangePreviewRangeView).refreshRange()
    }

    /**
     * Both animations start together. The result is passed to finishWithResult only when modal_out
     * ends, so the card's exit animation plays before the screen closes.
     */
    private fun finishWithAnimation(resultCode: Int) {
        findViewById<FrameLayout>(R.id.lRangePreviewRootContainer)
            .startAnimation(AnimationUtils.loadAnimation(this@RangePreviewActivity, R.anim.fade_out))
        findViewById<CardView>(R.id.lRangePreviewCardviewContainer).startAnimation(AnimationUtils.loadAnimation(
            this@RangePreviewActivity,
            R.anim.modal_out).onAnimationEnd {
            finishWithResult(resultCode = resultCode)
        })
    }
}
