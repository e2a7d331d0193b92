/*
 * Shows a subscription picker as a modal built entirely in code: a full-screen FrameLayout holds a
 * centered CardView with a title bar and three tappable price cards. On creation the view tree is
 * built first, then the presenter is asked for prices and reports back through setPrices, which
 * fills the three value labels. Tapping a card passes this activity to the matching presenter
 * select call, and the presenter closes the modal through onSubscriptionBought. Back, a tap
 * outside the card and a finished purchase all leave through finishWithAnimation, which ends the
 * activity only after the exit animation completes.
 */
package eu.lordarix.holdemlabtwo.ui.subscription

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.ProVersionManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd

class SubscriptionActivity : AppCompatActivity(), SubscriptionVP.View {
    /**
     * Lets the presenter reach this activity through the View interface; the card click handlers
     * pass it on to the select calls.
     */
    override val activity: SubscriptionActivity get() = this@SubscriptionActivity
    /**
     * Created on first use, and the presenter below reads it as it is built, so both share one
     * instance that onDestroy closes.
     */
    private val proManager: ProManager by lazy {
        ProVersionManager(this)
    }
    private val presenter: SubscriptionVP.Presenter by lazy {
        SubscriptionPresenter(this, proManager)
    }
    private lateinit var monthlyValueTv: TextView
    private lateinit var quarterlyValueTv: TextView
    private lateinit var annuallyValueTv: TextView
    private lateinit var topContainer: FrameLayout
    private lateinit var cardViewContainer: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before loadPrices, because setPrices writes the lateinit TextViews, and a
        // callback that came earlier would throw UninitializedPropertyAccessException.
        setupView()
        presenter.loadPrices()

        logFirebaseEvent("z_subscription_activity")

        // The dimmed area around the card acts as a dismiss target, and the card itself is
        // clickable so taps on it are consumed and never reach this listener.
        topContainer.setOnClickListener {
            finishWithAnimation()
        }
        cardViewContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.modal_in))
    }

    override fun onDestroy() {
        // The manager is closed before the presenter is stopped and before the superclass teardown
        // runs.
        proManager.close()
        presenter.stop()
        super.onDestroy()
    }

    override fun setPrices(monthly: String, quarterly: String, annually: String) {
        monthlyValueTv.text = monthly
        quarterlyValueTv.text = quarterly
        annuallyValueTv.text = annually
    }

    override fun onSubscriptionBought() {
        finishWithAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Swaps the system transition for empty animations, so only the modal_in and modal_out
        // view animations are seen.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
    }

    override fun onBackPressed() {
        finishWithAnimation()
    }

    private fun setupView() {
        topContainer = FrameLayout(this)
        cardViewContainer = CardView(this).apply {
            // Being clickable makes the card consume touches, which keeps taps inside the modal
            // from closing it through topContainer.
            isClickable = true
            isFocusable = true

            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL

                addView(createTitleBar(parent = this))

                addView(createButtonCard(color = ContextCompat.getColor(context, R.color.colorPrimary)).apply {
                    labelView(card = this, textStringRes = R.string.subscription_modal_monthly)
                    monthlyValueTv = valueTextView(card = this)

                    setOnClickListener { presenter.selectMonthly(activity) }
                })

                addView(createButtonCard(color = ContextCompat.getColor(context, R.color.colorPrimary)).apply {
                    labelView(card = this, textStringRes = R.string.subscription_modal_quarterly)
                    quarterlyValueTv = valueTextView(card = this)

                    setOnClickListener { presenter.selectQuarterly(activity) }
                })

                addView(createButtonCard(color = ContextCompat.getColor(context, R.color.colorAccent)).apply {
                    // The cast holds because createButtonCard always sets
                    // LinearLayout.LayoutParams, which extend MarginLayoutParams; only the last
                    // card gets the larger offset_xlarge bottom margin.
                    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = context.resources.getDimensionPixelSize(R.dimen.offset_xlarge)
                    }
                    labelView(card = this, textStringRes = R.string.subscription_modal_annually)
                    annuallyValueTv = valueTextView(card = this)

                    setOnClickListener { presenter.selectAnnually(activity) }
                })
            })
        }

        // The card has the fixed modal_width, its height follows its content, and it is centered
        // in the full-screen container.
        topContainer.addView(cardViewContainer, FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.modal_width), WRAP_CONTENT, Gravity.CENTER))

        setContentView(topContainer)
    }

    private fun createTitleBar(parent: LinearLayout) = FrameLayout(parent.context).apply {
        val offset = resources.getDimensionPixelSize(R.dimen.offset_large)
        setPadding(offset, offset, offset, offset)

        setBackgroundColor(ContextCompat.getColor(parent.context, R.color.colorPrimaryDark))

        // In the FrameLayout the icon and the title share the left edge; the title's left margin
        // moves it clear of the icon.
        addView(ImageView(context).apply {
            setImageResource(R.drawable.ic_star_mini)
        }, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL))

        addView(TextView(context).apply {
            setText(R.string.subscription_modal_title)
            // getDimension already returns pixels, so the unit is PX; the default SP unit would
            // scale the size a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_large))
            setTextColor(Color.WHITE)
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL).apply {
            leftMargin = resources.getDimensionPixelSize(R.dimen.modal_title_left_margin)
        })

        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            bottomMargin = parent.resources.getDimensionPixelSize(R.dimen.offset_xlarge)
        }
    }

    /**
     * Adds a bold value label to the card, right-aligned and vertically centered, and returns it
     * so setPrices can update it later.
     */
    private fun valueTextView(card: CardView): TextView {
        return TextView(card.context).apply {
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_large))
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL).apply {
                rightMargin = card.resources.getDimensionPixelSize(R.dimen.offset_large)
            }
            card.addView(this)
        }
    }

    /**
     * The label's top and bottom margins set the card's height, because the value label is
     * centered vertically within that space.
     */
    private fun labelView(card: CardView, textStringRes: Int) {
        TextView(card.context).apply {
            setText(textStringRes)
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_large))
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                topMargin = card.resources.getDimensionPixelSize(R.dimen.offset_large)
                bottomMargin = card.resources.getDimensionPixelSize(R.dimen.offset_large)
                leftMargin = card.resources.getDimensionPixelSize(R.dimen.offset_large)
            }
            card.addView(this)
        }
    }

    /**
     * Builds a clickable, rounded, elevated card filled with the given color, with offset_large
     * margins on all four sides inside the vertical list.
     */
    private fun createButtonCard(color: Int): CardView {
        return CardView(this).apply {
            isClickable = true
            isFocusable = true

            cardElevation = resources.getDimension(R.dimen.offset_medium)
            radius = resources.getDimension(R.dimen.offset_medium)
            setCardBackgroundColor(color)

            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMargins(
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_large)
                )
            }
        }
    }

    /**
     * The backdrop fades while the card plays modal_out; finish is called from the onAnimationEnd
     * callback, so the activity stays open until the card animation ends.
     */
    private fun finishWithAnimation() {
        topContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
        cardViewContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.modal_out).onAnimationEnd { finish() })
    }
}
