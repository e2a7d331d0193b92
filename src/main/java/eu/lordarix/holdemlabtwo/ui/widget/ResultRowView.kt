/*
 * Builds one result row in code: a label filling the left, then a value text that a progress bar
 * can replace while loading, then an optional edit icon whose clicks go to onEdit. Each
 * constructor calls initView, which reads the styleable attributes, creates the child views and
 * stores them in the fields that the property setters later write into, so the setters only work
 * once construction has finished. setViewState copies a FormResultRowViewState into label, value,
 * loading flag and value color in one call.
 */
package eu.lordarix.holdemlabtwo.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.FormResultRowViewState
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

/**
 * Result list item
 * Edit button is shown when enabled by attribute, onEdit handles its clicks
 * Use enum for specifying value colors
 */
class ResultRowView: LinearLayout {
    private var editImage: ImageView? = null;
    private lateinit var labelTextView: TextView;
    private lateinit var valueTextView: TextView;
    private lateinit var progressBar: ProgressBar;
    /**
     * Read only when the edit icon is clicked, so it may be assigned at any time after
     * construction; it goes unused when the edit attribute was false and no icon exists.
     */
    var onEdit:(()->Unit)? = null;
    /**
     * The backing value starts empty and does not reflect a label set through the XML attribute;
     * only later assignments change both the field and the text view.
     */
    var labelString: String = ""
        set(value) {
            labelTextView.text = value;
            field = value;
        }
    var valueString: String = ""
        set(value) {
            valueTextView.text = value;
            field = value;
        }

    /**
     * Passes opposite flags to the progress bar and the value text, so turning loading on swaps
     * the value for the spinner and turning it off swaps it back; the spinner starts GONE in
     * initView.
     */
    var isLoading: Boolean = false
        set(value) {
            progressBar.visibleOrGone(value);
            valueTextView.visibleOrGone(!value);
            field = value;

        }

    constructor(context: Context): super(context) {
        initView(null);
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initView(attrs);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView(attrs);
    }

    fun initView(attrs: AttributeSet?) {
        // Indexes 0 and 1 address the first two entries of R.styleable.ResultRowView, so the order
        // of attributes in that styleable declaration decides which is read as the edit flag and
        // which as the label.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ResultRowView);
        val editModeEnabled = styledAttributes.getBoolean(0, false);
        // Null when the attribute is absent; the label text is then empty.
        val label = styledAttributes.getString(1);
        styledAttributes.recycle();

        val rootLayout = LinearLayout(context);
        rootLayout.gravity = Gravity.CENTER_VERTICAL;
        labelTextView = TextView(rootLayout.context);
        with(labelTextView) {
            gravity = Gravity.CENTER_VERTICAL;
            setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_xlarge));
            text = label;
            setPadding(resources.getDimensionPixelSize(R.dimen.offset_large), 0, 0, 0);
        }

        // Zero width with weight 1 makes the label take all the horizontal space left after the
        // value, spinner and icon, which pushes those to the right edge.
        rootLayout.addView(labelTextView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        valueTextView = TextView(rootLayout.context);
        with (valueTextView) {
            gravity = Gravity.CENTER_VERTICAL;
            setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textsize_xlarge));
            setPadding(resources.getDimensionPixelSize(R.dimen.offset_large), 0, resources.getDimensionPixelSize(R.dimen.offset_large), 0);
        }
        rootLayout.addView(valueTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        progressBar = ProgressBar(rootLayout.context);
        with (progressBar) {
            setPadding(resources.getDimensionPixelSize(R.dimen.offset_large), 0, resources.getDimensionPixelSize(R.dimen.offset_large), 0);
            visibility = View.GONE;
        }
        rootLayout.addView(progressBar);
        if (editModeEnabled) {
            editImage = ImageView(rootLayout.context).apply {
                setImageResource(R.drawable.ic_edit_dark_selector);
                setPadding(resources.getDimensionPixelSize(R.dimen.offset_large),
                        resources.getDimensionPixelSize(R.dimen.offset_medium_large), resources.getDimensionPixelSize(R.dimen.offset_large),
                    resources.getDimensionPixelSize(R.dimen.offset_medium_large));
                setOnClickListener { onEdit?.invoke() }
            };
            rootLayout.addView(editImage);
        }
        // Fixed row height from result_row_height; the text views use MATCH_PARENT height, so
        // their vertical gravity centers the text within the row.
        rootLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.result_row_height));
        addView(rootLayout);
    }

    fun setValueStyle(valueStyle: ValueStyle) {
        valueTextView.setTextColor(ContextCompat.getColor(context, valueStyle.textColor));
    }

    fun setViewState(viewState: FormResultRowViewState) {
        labelString = viewState.name;
        valueString = viewState.value;
        isLoading = viewState.loading;
        setValueStyle(viewState.style);
    }

    /**
     * Holds color resource ids rather than resolved colors; setValueStyle turns them into color
     * values with ContextCompat.getColor.
     */
    enum class ValueStyle(val textColor: Int) {
        NORMAL(R.color.text_primary),
        BAD(R.color.colorAccent),
        GOOD(R.color.colorPrimary)
    }
}
