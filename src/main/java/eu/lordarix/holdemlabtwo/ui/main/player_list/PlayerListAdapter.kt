/*
 * Shows the session's players in a RecyclerView, with one row per player and one trailing notes
 * row when the session has a game note or any street note. A player row becomes a range or hand
 * holder depending on whether that player has a range. It binds the name, the equity for the
 * current street, the note and swipe-to-delete, and forwards clicks to the presenter. Partial
 * refreshes arrive as DIFF_ string payloads so that only the affected part is redrawn. The shared
 * loading flag makes fully rebound rows show a spinner instead of equity.
 */
package eu.lordarix.holdemlabtwo.ui.main.player_list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.ui.main.MainVP
import eu.lordarix.holdemlabtwo.ui.notes.NoteScope
import eu.lordarix.holdemlabtwo.ui.widget.HandView
import eu.lordarix.holdemlabtwo.ui.widget.SmallRangeView
import eu.lordarix.holdemlabtwo.util.extensions.currentStreetId
import eu.lordarix.holdemlabtwo.util.extensions.equity
import eu.lordarix.holdemlabtwo.util.extensions.playersRange
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.inflate
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

class PlayerListAdapter(val presenter: MainVP.Presenter, val session: CurrentSession) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * TYPE_ values come from getItemViewType, and the DIFF_ strings are payloads read by the payload
   * overload of onBindViewHolder.
   */
  companion object {
    const val TYPE_RANGE = 0
    const val TYPE_HAND = 1
    const val TYPE_NOTE = 2
    const val DIFF_HAND = "diffHand"
    const val DIFF_RANGE = "diffRange"
    const val DIFF_CALC = "diffCalc"
    const val DIFF_SHOW_LOADING = "diffLoading"
    const val DIFF_NAME = "diffName"
    const val DIFF_NOTE = "diffNote"
  }

  /**
   * Only one swipe layout can be open at a time, and rows are keyed by the player's hashCode
   * string.
   */
  private val viewBinderHelper = ViewBinderHelper().apply {
    setOpenOnlyOne(true)
  }

  /**
   * When true, every full bind ends by replacing the equity text with the progress bar.
   */
  var loading = false
  /**
   * Taken from the session at construction, so adapter positions index both this list and
   * session.players.
   */
  val players = session.players

  /**
   * With 3 players and notes present, the count is 4 and position 3 > lastIndex 2 gives TYPE_NOTE.
   */
  override fun getItemViewType(position: Int): Int {
    return when {
      position > players.lastIndex -> TYPE_NOTE
      players[position].hasRange -> TYPE_RANGE
      else -> TYPE_HAND
    }
  }

  /**
   * These views are shared by hand and range rows, both inflated from viewholder_player, and
   * container receives the hand or range widget.
   */
  open class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container: FrameLayout = itemView.findViewById(R.id.lPlayerHandRangeContainer)
    val equity: TextView = itemView.findViewById(R.id.lPlayerEquity)
    val swipe: SwipeRevealLayout = itemView.findViewById(R.id.lPlayerSwipeLayout)
    val details: ImageView = itemView.findViewById(R.id.lPlayerDetailsButton)
    val detailsLabel: TextView = itemView.findViewById(R.id.lPlayerDetailsLabel)
    val detailsContainer: LinearLayout = itemView.findViewById(R.id.lPlayerDetailsButtonContainer)
    val name: TextView = itemView.findViewById(R.id.lPlayerName)
    val progressBar: ProgressBar = itemView.findViewById(R.id.lPlayerProgressBar)
    val deleteView: LinearLayout = itemView.findViewById(R.id.lPlayerDeleteView)
    val noteContainer: CardView = itemView.findViewById(R.id.lPlayerNoteContainer)
    val noteLabel : TextView = itemView.findViewById(R.id.lPlayerNoteLabel)
    val noteText : TextView = itemView.findViewById(R.id.lPlayerNoteText)
  }

  class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val gameNoteLabel = itemView.findViewById<TextView>(R.id.lNotesViewholderGameLabel)
    private val gameNoteTv = itemView.findViewById<TextView>(R.id.lNotesViewholderGameNote)
    private val streetLabelsTvs = arrayOf(
        itemView.findViewById<TextView>(R.id.lNotesViewholderPreflopLabel),
        itemView.findViewById<TextView>(R.id.lNotesViewholderFlopLabel),
        itemView.findViewById<TextView>(R.id.lNotesViewholderTurnLabel),
        itemView.findViewById<TextView>(R.id.lNotesViewholderRiverLabel)
    )
    private val streetNoteTvs = arrayOf(
        itemView.findViewById<TextView>(R.id.lNotesViewholderPreflopNote),
        itemView.findViewById<TextView>(R.id.lNotesViewholderFlopNote),
        itemView.findViewById<TextView>(R.id.lNotesViewholderTurnNote),
        itemView.findViewById<TextView>(R.id.lNotesViewholderRiverNote)
    )


    /**
     * Each label and text is hidden when its note is null or empty. Street index i maps to
     * preflop, flop, turn and river, so streetNotes must hold at most four entries.
     */
    fun bind(gameNote: String?, streetNotes: Array<String?>) {
      gameNoteLabel.visibleOrGone(!gameNote.isNullOrEmpty())
      gameNoteTv.visibleOrGone(!gameNote.isNullOrEmpty())
      gameNoteTv.text = gameNote
      streetNotes.forEachIndexed { i, note ->
        streetLabelsTvs[i].visibleOrGone(!note.isNullOrEmpty())
        streetNoteTvs[i].visibleOrGone(!note.isNullOrEmpty())
        streetNoteTvs[i].text = note
      }
    }
  }

  /**
   * Reuses a HandView already at child 0 of the container, otherwise appends a new one.
   */
  class HandViewHolder(itemView: View) : PlayerViewHolder(itemView) {
    val handView: HandView = if (container.getChildAt(0) is HandView)
      container.getChildAt(0) as HandView
    else
      HandView(itemView.context).also {
        container.addView(it)
      }
  }

  /**
   * Clears the container before adding, so the new SmallRangeView becomes child 0 and is found
   * again on the next check.
   */
  class RangeViewHolder(itemView: View) : PlayerViewHolder(itemView) {
    val rangeView: SmallRangeView =
        if (container.getChildAt(0) is SmallRangeView) {
          container.getChildAt(0) as SmallRangeView
        } else {
          SmallRangeView(itemView.context).also {
            container.removeAllViews()
            container.addView(it)
          }
        }
  }


  /**
   * Both player types inflate the same layout, and the holder class decides which widget fills the
   * container.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      TYPE_NOTE -> NoteViewHolder(parent.inflate(R.layout.viewholder_notes))
      TYPE_RANGE -> RangeViewHolder(parent.inflate(R.layout.viewholder_player))
      else -> HandViewHolder(parent.inflate(R.layout.viewholder_player))
    }
  }

  override fun getItemCount(): Int {
    // With 2 players, a null game note and all street notes empty, the count is 2, and any
    // non-empty note makes it 3.
    return players.size + ( if (session.note.isNullOrEmpty() && session.streetNotes.all { it.isNullOrEmpty() }) 0 else 1 )
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Only the notes row reaches this branch, and a click opens a game-scope note through the
    // default argument.
    if (holder !is PlayerViewHolder) {
      if (holder is NoteViewHolder) {
        holder.bind(session.note, session.streetNotes)
        holder.itemView.setOnClickListener {
          presenter.addNotes()
        }
      }
      return
    }
    // The listeners below capture this player object, so delete, details and hand clicks act on
    // it.
    val player = players[position]

    when (holder) {
      is RangeViewHolder -> {
        refreshRange(holder, position)
        holder.rangeView.setOnClickListener { presenter.clickPlayerHand(player) }
      }
      is HandViewHolder -> {
        refreshHand(holder, position)
        holder.container.setOnClickListener { presenter.clickPlayerHand(player) }
      }
    }
    holder.deleteView.setOnClickListener {
      // Closes the swipe layout under the same key bound below before the player is deleted.
      viewBinderHelper.closeLayout(player.hashCode().toString())
      presenter.deletePlayer(player)
    }
    holder.detailsContainer.setOnClickListener {
      presenter.clickPlayerDetails(player)
    }

    // Binding by key lets the helper restore each player's open or closed state when a row is
    // recycled.
    viewBinderHelper.bind(holder.swipe, player.hashCode().toString())

    refreshName(holder, position)
    refreshCalculation(holder, position)
    refreshNote(holder, player.note, position)

    // Runs after refreshCalculation, so the spinner overrides the equity text just written.
    if (loading)
      showLoading(holder)

    holder.noteContainer.setOnClickListener { presenter.addNotes(NoteScope.Player("", position)) }

  }

  /**
   * Each payload refreshes only its part of the row, unknown payloads are ignored, and an empty
   * payload list falls back to a full bind.
   */
  override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
      payloads: MutableList<Any>
  ) {
    if (holder !is PlayerViewHolder) {
      if (holder is NoteViewHolder) {
        holder.bind(session.note, session.streetNotes)
        holder.itemView.setOnClickListener {
          presenter.addNotes()
        }
      }
      return
    }
    if (payloads.isNotEmpty()) {
      for (diff in payloads) {
        when (diff) {
          DIFF_CALC -> {
            refreshCalculation(holder, position)
          }
          DIFF_HAND -> {
            // The cast requires that DIFF_HAND is sent only for hand rows, otherwise it throws
            // ClassCastException.
            refreshHand(holder as HandViewHolder, position)
          }
          DIFF_RANGE -> {
            // Hand rows ignore DIFF_RANGE.
            if (holder is RangeViewHolder)
              refreshRange(holder, position)
          }
          DIFF_SHOW_LOADING -> {
            showLoading(holder)
          }
          DIFF_NAME -> {
            refreshName(holder, position)
          }
          DIFF_NOTE -> {
            refreshNote(holder, players[position].note, position)
          }
        }
      }
    } else
      onBindViewHolder(holder, position)
  }

  /**
   * A null name falls back to the numbered player_name string, so position 0 shows number 1.
   */
  private fun refreshName(holder: PlayerViewHolder, position: Int) {
    holder.name.text = players[position].name ?: holder.name.context.getString(
        R.string.player_name,
        position + 1
    )
  }

  /**
   * Hides the spinner and reads this player's equity on the current street. Exactly 0.0 or 1.0 is
   * formatted with no decimals, other values with one, and null shows equity_empty. The details
   * button, icon and label are enabled only when equity exists.
   */
  private fun refreshCalculation(holder: PlayerViewHolder, position: Int) {
    holder.progressBar.visibility = View.INVISIBLE
    val equity = players[position].equity(session.currentStreetId())
    val calc = equity?.equity
    when (calc) {
      0.0, 1.0 -> holder.equity.text = calc.toPercentString(0)
      null ->
        holder.equity.text =
            holder.itemView.context.getString(R.string.equity_empty)
      else -> holder.equity.text = calc.toPercentString(1)
    }
    holder.detailsContainer.isEnabled = equity != null
    holder.details.isEnabled = equity != null
    holder.detailsLabel.isEnabled = equity != null
  }

  /**
   * Blanks the equity text and shows the spinner until the next refreshCalculation hides it.
   */
  private fun showLoading(holder: PlayerViewHolder) {
    holder.equity.text = ""
    holder.progressBar.visibility = View.VISIBLE
  }

  private fun refreshHand(holder: HandViewHolder, position: Int) {
    val card1 = players[position].card1
    val card2 = players[position].card2
    // When either card is null, the HandView is left unchanged.
    if (card1 != null && card2 != null)
      holder.handView.setCards(card1, card2)

  }

  private fun refreshRange(holder: RangeViewHolder, position: Int) {
    // A null range from the session is shown as an empty Range.
    val range = session.playersRange(position, considerPlayersWithHands = true) ?: Range()
    holder.rangeView.setRange(range)
    // On preflop (street id 0) the indicator is always off and filters is not read. Past it, the
    // indicator turns on if any of filters 0 to 2 has selected hits, so at least three filters are
    // required.
    holder.rangeView.isFilterOn = (
        session.currentStreetId() > 0 && (session.players[position].filters[0].selectedHits.isNotEmpty() ||
            session.players[position].filters[1].selectedHits.isNotEmpty() ||
            session.players[position].filters[2].selectedHits.isNotEmpty())
    )
  }

  private fun refreshNote(
      holder: PlayerViewHolder,
      note: String?,
      position: Int
  ) {
    // Sets the same listener as onBindViewHolder, so note clicks keep working after a
    // DIFF_NOTE-only refresh.
    holder.noteContainer.setOnClickListener { presenter.addNotes(NoteScope.Player("", position)) }
    // The note card is hidden for a null or empty note.
    holder.noteContainer.visibleOrGone(note != null && note.isNotEmpty())
    // The label uses the player's name or the same numbered fallback as refreshName.
    holder.noteLabel.text =
        holder.noteLabel.context.getString(R.string.scope_note,
            players[position].name ?: holder.name.context.getString(R.string.player_name, position+1))
    holder.noteText.text = note
  }
}
