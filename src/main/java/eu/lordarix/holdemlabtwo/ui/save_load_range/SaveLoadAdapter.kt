/*
 * Shows a mixed list of saved ranges, folders and sessions in a RecyclerView, each row swipeable
 * to reveal delete and rename actions. Assigning items diffs the new list against the current one
 * and dispatches only the changes. getItemViewType maps each item's class to a type code, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder registers the row's swipe
 * layout with a shared ViewBinderHelper, then the holder copies the item's fields into its views.
 * Clicks are not handled here: each holder wires its views to the onClick, onDelete and onRename
 * lambdas carried by the item itself.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.FolderViewState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.RangeViewState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SaveLoadItemState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SessionViewState
import eu.lordarix.holdemlabtwo.util.extensions.inflate
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

class SaveLoadAdapter : RecyclerView.Adapter<SaveLoadAdapter.SaveLoadItemViewHolder>() {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder, so a row's type always selects
     * the layout its holder expects.
     */
    companion object {
        val TYPE_RANGE = 0
        val TYPE_FOLDER = 1
        val TYPE_SESSION = 2
    }

    /**
     * The diff runs synchronously on the calling thread against the previous list held in field.
     * Assigning an empty list removes every row, and assigning a list equal to the current one
     * produces no change notifications.
     */
    var items: List<SaveLoadItemState> = listOf()
        set(newList) {
            val diffResult = DiffUtil.calculateDiff(SaveLoadDiffUtilsCallback(newList, field))
            diffResult.dispatchUpdatesTo(this)
            field = newList
        }

    /**
     * Keeps each row's open or closed swipe state under a string key, so a recycled view is
     * restored to the state of the item it now shows rather than the one it showed before.
     */
    private val viewBinderHelper = ViewBinderHelper()

    init {
        // With open-only-one set, opening one row's actions closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    /**
     * Any type other than range or session falls through to the folder layout, matching the else
     * branch of getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveLoadItemViewHolder =
            if (viewType == TYPE_RANGE)
                RangeItemViewHolder(parent.inflate(R.layout.viewholder_saved_range))
            else
                if (viewType == TYPE_SESSION)
                    SessionItemViewHolder(parent.inflate(R.layout.viewholder_saved_session))
                else
                    FolderItemViewHolder(parent.inflate(R.layout.viewholder_folder))

    override fun getItemCount() = items.size

    /**
     * Classification is by runtime class: every item that is neither a RangeViewState nor a
     * SessionViewState is shown as a folder.
     */
    override fun getItemViewType(position: Int): Int =
            when (items[position]) {
                is RangeViewState -> TYPE_RANGE
                is SessionViewState -> TYPE_SESSION
                else -> TYPE_FOLDER
            }

    override fun onBindViewHolder(holder: SaveLoadItemViewHolder, position: Int) {
        // The swipe key is the item's hashCode as text. Two items with equal hash codes therefore
        // share one swipe state, and an item whose hashCode changes after an update loses its open
        // state.
        viewBinderHelper.bind(holder.swipeLayout, items[position].hashCode().toString())
        holder.bindData(items[position])
    }

    /**
     * Row for a saved range: name, percent text and, for ranges that are not predefined, the
     * delete, rename and arrow views.
     */
    class RangeItemViewHolder(itemView: View) : SaveLoadItemViewHolder(itemView) {

        private val nameTv = itemView.findViewById<TextView>(R.id.lSavedRangeName)
        private val percentTv = itemView.findViewById<TextView>(R.id.lSavedRangePercentText)
        private val deleteView = itemView.findViewById<LinearLayout>(R.id.lSavedRangeDeleteContainer)
        private val renameView = itemView.findViewById<LinearLayout>(R.id.lSavedRangeRenameContainer)
        private val container = itemView.findViewById<FrameLayout>(R.id.lSavedRangeContainer)
        private val arrow = itemView.findViewById<ImageView>(R.id.lSavedRangeSwipeArrow)
        override val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.lSavedRangeSwipeLayout)

        override fun bindData(item: SaveLoadItemState) {
            // An item of another class binds nothing and leaves the previous values in place;
            // getItemViewType routes only RangeViewState items to this holder.
            if (item is RangeViewState) {
                nameTv.text = item.name
                percentTv.text = item.percent.toPercentString()
                // Both branches set a colour, so a recycled row never keeps the background of the
                // item it showed before.
                container.setBackgroundColor(if (item.isPredefined) ContextCompat.getColor(container.context, R.color.background_light_blue) else ContextCompat.getColor(container.context, R.color.background))
                // Listeners are reassigned on every bind so a recycled row calls the lambdas of
                // its current item.
                deleteView.setOnClickListener {
                    item.onDelete.invoke()
                }
                container.setOnClickListener {
                    item.onClick.invoke()
                }
                renameView.setOnClickListener {
                    item.onRename.invoke()
                }
                // Visibility follows !isPredefined. Listeners above are still set on predefined
                // rows, but their views are passed false here.
                deleteView.visibleOrGone(!item.isPredefined)
                renameView.visibleOrGone(!item.isPredefined)
                arrow.visibleOrGone(!item.isPredefined)
            }
        }
    }

    /**
     * Folder row, bound the same way as a range row but without percent text.
     */
    class FolderItemViewHolder(itemView: View) : SaveLoadItemViewHolder(itemView) {
        private val nameTv = itemView.findViewById<TextView>(R.id.lFolderName)
        private val container = itemView.findViewById<FrameLayout>(R.id.lFolderContainer)
        private val deleteView = itemView.findViewById<LinearLayout>(R.id.lFolderDeleteContainer)
        private val renameView = itemView.findViewById<LinearLayout>(R.id.lFolderRenameContainer)
        private val arrow = itemView.findViewById<ImageView>(R.id.lFolderSwipeArrow)
        override val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.lFolderSwipeLayout)

        override fun bindData(item: SaveLoadItemState) {
            if (item is FolderViewState) {
                nameTv.text = item.name
                container.setBackgroundColor(if (item.isPredefined) ContextCompat.getColor(container.context, R.color.background_light_blue) else ContextCompat.getColor(container.context, R.color.background))
                container.setOnClickListener {
                    item.onClick.invoke()
                }
                deleteView.setOnClickListener {
                    item.onDelete.invoke()
                }
                renameView.setOnClickListener {
                    item.onRename.invoke()
                }
                deleteView.visibleOrGone(!item.isPredefined)
                renameView.visibleOrGone(!item.isPredefined)
                arrow.visibleOrGone(!item.isPredefined)
            }
        }
    }

    class SessionItemViewHolder(itemView: View) : SaveLoadItemViewHolder(itemView) {
        /**
         * Item view's context, which DateUtils uses to apply the device's locale and 12/24-hour
         * setting.
         */
        private val context = itemView.context
        private val nameTv = itemView.findViewById<TextView>(R.id.lSessionName)
        private val container = itemView.findViewById<ConstraintLayout>(R.id.lSessionContainer)
        private val deleteView = itemView.findViewById<LinearLayout>(R.id.lSessionDeleteContainer)
        private val renameView = itemView.findViewById<LinearLayout>(R.id.lSessionRenameContainer)
        override val swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.lSessionSwipeLayout)
        private val timeTv = itemView.findViewById<TextView>(R.id.lSessionTime)
        private val dateTv = itemView.findViewById<TextView>(R.id.lSessionDate)

        override fun bindData(item: SaveLoadItemState) {
            // Sessions have no predefined state, so background colour and the visibility of delete
            // and rename stay as the layout defines them.
            if (item is SessionViewState) {
                nameTv.text = item.name
                // The same timestamp is formatted twice: a numeric date with year goes into
                // dateTv, and the time of day goes into timeTv below.
                dateTv.text = DateUtils.formatDateTime(context, item.dateTime.millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
                timeTv.text = DateUtils.formatDateTime(context, item.dateTime.millis, DateUtils.FORMAT_SHOW_TIME)
                container.setOnClickListener { item.onClick.invoke() }
                deleteView.setOnClickListener { item.onDelete.invoke() }
                renameView.setOnClickListener { item.onRename.invoke() }
            }
        }
    }

    /**
     * Common base so the adapter can bind any row: swipeLayout is handed to the ViewBinderHelper,
     * and bindData receives the item at the row's position.
     */
    abstract class SaveLoadItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract val swipeLayout: SwipeRevealLayout
        abstract fun bindData(item: SaveLoadItemState)
    }
}
