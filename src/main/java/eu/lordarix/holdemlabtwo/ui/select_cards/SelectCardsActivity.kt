/*
 * Lets the user pick cards for a player, the table or dead cards across four suit tabs, and
 * returns the chosen ids as the activity result. The activity owns the selected-id list and the
 * used-card flags, and hands both by reference to one list adapter per suit. Every pick flows
 * through onSelectCard, which updates the list, the bottom card strip and the menu, then emits on
 * three BehaviorSubjects that the tab fragments subscribe to in order to redraw cells. getData
 * must run before the tab and bottom-strip setup because both read the lists it fills.
 */
package eu.lordarix.holdemlabtwo.ui.select_cards

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transitionseverywhere.TransitionManager
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.main.MainPresenter
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.activity_select_cards.*
import java.util.Random

class SelectCardsActivity : AppCompatActivity() {

    /**
     * Intent keys, the saved-state key, selection types and result keys shared with callers that
     * start this screen for a result.
     */
    companion object {
        const val ARG_TYPE = "arg.type"
        const val ARG_CARDS = "arg.evalCards"
        const val ARG_PLAYER_ID = "arg.playerId"
        const val ARG_USED_CARDS = "arg.usedCards"

        const val STATE_CURRENT_CARDS = "state.currentCards"

        const val TYPE_PLAYER = 0
        const val TYPE_TABLE = 1
        const val TYPE_DEAD_CARDS = 2


        const val RESULT_CARDS = "result.evalCards"
        const val RESULT_PLAYER_ID = "result.playerId"
    }

    private lateinit var mSectionPagerAdapter: SectionsPagerAdapter
    private lateinit var mDeleteMenuItem: MenuItem
    private lateinit var mRandomMenuItem: MenuItem
    private lateinit var mAcceptMenuItem: MenuItem

    /**
     * Filled from the same intent extra as mCurrentCards but not read again on this screen.
     */
    private var mStartingCards = arrayListOf<Int>()
    /**
     * Adapters hold this exact list object, so after setup it is only changed in place, never
     * reassigned.
     */
    private var mCurrentCards = arrayListOf<Int>()
    /**
     * Flags indexed by card id, where true means the card is taken elsewhere; one instance is
     * created on first access and shared with every suit adapter.
     */
    val mUsedCards: BooleanArray by lazy {
        intent.getBooleanArrayExtra(ARG_USED_CARDS) ?: BooleanArray(0)
    }

    private var mType = 0
    private var mPlayerId = -1

    /**
     * BehaviorSubject replays its latest value to new subscribers, so fragments created later by
     * the pager still get the current state.
     */
    val mCardStateChangedSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    val mAllCardsStateChangedSubject: BehaviorSubject<Unit> = BehaviorSubject.create()
    val mCantSelectMoreSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Only the selection is saved; type and player id are read from the intent again on
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putIntegerArrayList(STATE_CURRENT_CARDS, mCurrentCards)

        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_cards)
        registerAnalytics()

        getData(savedInstanceState)

        setupToolbar()
        setupTabs()
        setupBottomContainer()

        // Example: a player opened with two cards emits true, so the suit lists start in their
        // cannot-select-more state.
        mCantSelectMoreSubject.onNext(mCurrentCards.size == maxSize)

        when (mType) {
            TYPE_PLAYER -> logFirebaseEvent("z_select_cards_player")
            TYPE_TABLE -> logFirebaseEvent("z_select_cards_table")
            TYPE_DEAD_CARDS -> logFirebaseEvent("z_select_cards_dead_cards")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(lSelectCardsToolbar)
        val text = when (mType) {
            TYPE_TABLE -> getString(R.string.title_select_table_cards)
            TYPE_DEAD_CARDS -> getString(R.string.title_select_dead_cards)
            else -> {
                // For an existing player, id 0 is formatted as player 1, since the name string
                // receives mPlayerId + 1.
                if (mPlayerId == MainPresenter.NEW_PLAYER_ID) getString(R.string.title_select_player_cards, getString(R.string.new_player)).capitalize()
                else getString(R.string.title_select_player_cards, getString(R.string.player_name, mPlayerId + 1)).capitalize()
            }
        }
        title = text
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    private fun setupTabs() {
        // Tabs restored after recreation would skip getItem and so lack their adapter and
        // subscriptions; they are dropped so that the pager creates them again.
        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        mSectionPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        lSelectCardsPager.adapter = mSectionPagerAdapter
        lSelectCardsTabs.setupWithViewPager(lSelectCardsPager)
        lSelectCardsTabs.getTabAt(0)?.apply {
            setIcon(R.drawable.ic_spade_white)
            text = ""
        }
        lSelectCardsTabs.getTabAt(1)?.apply {
            setIcon(R.drawable.ic_heart_white)
            text = ""
        }
        lSelectCardsTabs.getTabAt(2)?.apply {
            setIcon(R.drawable.ic_club_white)
            text = ""
        }
        lSelectCardsTabs.getTabAt(3)?.apply {
            setIcon(R.drawable.ic_diamond_white)
            text = ""
        }
    }

    private fun setupBottomContainer() {
        // Table selections get their own padding style in the bottom strip.
        lSelectCardsCardsView.tableCardsPaddingStyle = mType == TYPE_TABLE
        lSelectCardsCardsView.onSelectCard = { onSelectCard(it) }
        lSelectCardsCardsView.setCardsIds(mCurrentCards)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_select_cards, menu)
        mDeleteMenuItem = menu.findItem(R.id.menuitem_clear)
        mRandomMenuItem = menu.findItem(R.id.menuitem_random)
        mAcceptMenuItem = menu.findItem(R.id.menuitem_accept)
        // The menu items are lateinit, so menu-state updates only work once this has assigned
        // them.
        setupMenuButtonsEnabled()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuitem_random -> {
                logFirebaseEvent("random_cards", listOf("type" to typeName()))
                // Example: a table with 1 card gains 2 random cards to reach 3; one with 4 gains a
                // single card to reach 5. A dead-card selection that is not full gains exactly one
                // card because the loop body runs once. Each card goes through onSelectCard, which
                // also refreshes the menu.
                if (mCurrentCards.size == maxSize) {
                    // A full set is replaced by a new full random set
                    clearCards()
                    do {
                        selectRandomCard()
                    } while (mCurrentCards.size < maxSize)
                } else {
                    do {
                        selectRandomCard()
                    } while ((mType == TYPE_TABLE && mCurrentCards.size < 3) || (mType == TYPE_PLAYER && mCurrentCards.size < 2))
                }
            }
            R.id.menuitem_clear -> {
                clearCards()
                setupMenuButtonsEnabled()
                // Clearing leaves room for more cards, so the suit lists are told selection is
                // open again.
                mCantSelectMoreSubject.onNext(false)
                return true
            }
            R.id.menuitem_accept -> {
                val extras = Bundle()
                // The list handed back may hold 0 to 5 ids depending on the type; accept is
                // enabled only for counts that isAcceptMenuEnabled allows.
                extras.putIntegerArrayList(RESULT_CARDS, mCurrentCards)
                if (mType == TYPE_PLAYER) {
                    extras.putInt(RESULT_PLAYER_ID, mPlayerId)
                }

                finishWithResult(extras)
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun clearCards() {
        TransitionManager.beginDelayedTransition(lSelectCardsBottomContainer)
        // The ids are copied before clearing so each removed card can still be announced and its
        // cell redrawn.
        val cardsIds = ArrayList(mCurrentCards)
        mCurrentCards.clear()
        for (id in cardsIds) {
            mCardStateChangedSubject.onNext(id)
        }
        lSelectCardsCardsView.setCardsIds(mCurrentCards)
    }

    private fun typeName() = when (mType) {
        TYPE_PLAYER -> "player"
        TYPE_TABLE -> "table"
        else -> "deadcards"
    }

    private fun selectRandomCard() {
        if (mCurrentCards.size < maxSize) {
            var randomCardId: Int
            do {
                // Picks ids from 0 to 51 until one is neither used elsewhere nor already selected;
                // the outer check keeps a full selection from entering this loop.
                randomCardId = Random().nextInt(52)
            } while (mUsedCards[randomCardId] || mCurrentCards.contains(randomCardId))

            onSelectCard(randomCardId)
        }
    }

    override fun onBackPressed() {
        // Cancelling returns no cards, so the caller keeps its previous selection.
        setResult(Activity.RESULT_CANCELED)
        ActivityCompat.finishAfterTransition(this)
    }

    // ========== Data ========== //

    private fun getData(savedInstanceState: Bundle?) {
        // A missing type falls back to the player type, and a missing player id falls back to 0.
        mType = intent.getIntExtra(ARG_TYPE, TYPE_PLAYER)
        mStartingCards = intent.getIntegerArrayListExtra(ARG_CARDS) ?: arrayListOf()
        mCurrentCards = intent.getIntegerArrayListExtra(ARG_CARDS) ?: arrayListOf()

        if (mType == TYPE_PLAYER) {
            mPlayerId = intent.getIntExtra(ARG_PLAYER_ID, 0)
        }

        // A saved selection replaces the intent one, and the all-cards event is queued so
        // fragments subscribing later redraw every cell.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_CARDS)) {
            mCurrentCards = savedInstanceState.getIntegerArrayList(STATE_CURRENT_CARDS) ?: arrayListOf()
            mAllCardsStateChangedSubject.onNext(Unit)
        }

        // Cards already chosen on this screen stay selectable
        mCurrentCards.forEach { mUsedCards[it] = false }
    }

    /**
     * Passed to every suit adapter so taps in any tab reach onSelectCard.
     */
    val selectCardListener: CardsToChooseListAdapter.ClickCardListener = object : CardsToChooseListAdapter.ClickCardListener {
        override fun onClick(cardId: Int) {
            onSelectCard(cardId)
        }
    }

    /**
     * Toggles the card: a selected id is removed, and a new id is added only while below maxSize.
     * For a full player hand, tapping a third card changes nothing, but the events are still
     * emitted.
     */
    fun onSelectCard(cardId: Int) {
        TransitionManager.beginDelayedTransition(lSelectCardsBottomContainer)
        if (mCurrentCards.contains(cardId)) {
            mCurrentCards.remove(cardId)
            lSelectCardsCardsView.setCardsIds(mCurrentCards)
        } else if (mCurrentCards.size < maxSize) {
            mCurrentCards.add(cardId)
            lSelectCardsCardsView.setCardsIds(mCurrentCards)
        }
        setupMenuButtonsEnabled()
        mCantSelectMoreSubject.onNext(mCurrentCards.size == maxSize)
        mCardStateChangedSubject.onNext(cardId)
    }

    private fun setupMenuButtonsEnabled() {
        val isCardSetMax = mCurrentCards.size == maxSize
        mAcceptMenuItem.isEnabled = isAcceptMenuEnabled()
        // Random stays enabled except for a full dead-card set, since a full player or table set
        // is replaced with a new random one.
        mRandomMenuItem.isEnabled = !isCardSetMax || mType != TYPE_DEAD_CARDS
        mDeleteMenuItem.isEnabled = mCurrentCards.isNotEmpty()
    }

    private fun isAcceptMenuEnabled(): Boolean {
        val numberOfSelectedCards = mCurrentCards.size
        return when (mType) {
            TYPE_PLAYER -> numberOfSelectedCards == 2
            // The table accepts no cards or 3 to 5 cards; for example, 4 cards enable accept and 2
            // do not. Dead cards accept any count.
            TYPE_TABLE -> numberOfSelectedCards == 0 || 3 <= numberOfSelectedCards && numberOfSelectedCards < 6
            else -> true
        }
    }

    private val maxSize: Int get() {
        // Player hands hold at most 2 cards, and table and dead-card selections hold at most 5.
        return if (mType == TYPE_PLAYER) 2 else 5
    }



    // ========== Adapter ========== //

    class CardsFragment : Fragment() {

        /**
         * The suit constants follow the pager positions 0 to 3, whose tabs show spade, heart, club
         * and diamond icons in that order.
         */
        companion object {
            private const val ARG_TYPE = "arg.cards.type"
            const val TYPE_SPADES = 0
            const val TYPE_HEARTS = 1
            const val TYPE_CLUBS = 2
            const val TYPE_DIAMONDS = 3

            fun newInstance(type: Int): CardsFragment {
                val fragment = CardsFragment()
                val args = Bundle()
                args.putInt(ARG_TYPE, type)
                fragment.arguments = args

                return fragment
            }
        }

        var list: RecyclerView? = null
        /**
         * The setter forwards the adapter to the list when the view already exists, and
         * onCreateView attaches it otherwise, so either order works.
         */
        var adapter: CardsToChooseListAdapter? = null
            set(value) {
                field = value
                list?.adapter = value
            }

        /**
         * The observables are kept so onResume can subscribe to them again after onPause has
         * disposed the subscriptions.
         */
        private var oneCardObservable: Observable<Int>? = null
        private var allCardsObservable: Observable<Unit>? = null
        private var cantSelectMoreObservable: Observable<Boolean>? = null
        var disposable = mutableListOf<Disposable>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

            val view = inflater.inflate(R.layout.fragment_cards, container, false)
            list = view.findViewById(R.id.lCardsFragmentList)
            // Each suit's cards are laid out in a five-column grid.
            list?.layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
            list?.adapter = adapter

            return view
        }

        fun observeChangeInCardsState(observable: Observable<Int>) {
            oneCardObservable = observable
            disposable.add(observable.subscribe {
                // Redraws only the cell for the emitted card id.
                adapter?.notifyCardWithIdChanged(it)
            })
        }

        fun observeAllCardsChangedStates(observable: Observable<Unit>) {
            allCardsObservable = observable
            disposable.add(observable.subscribe {
                adapter?.notifyDataSetChanged()
            })
        }

        fun observeCantSelectMore(observable: Observable<Boolean>) {
            cantSelectMoreObservable = observable
            disposable.add(observable.subscribe {
                // The adapter is given the new flag, then every cell is redrawn because the flag
                // affects all unselected cards.
                adapter?.cantSelectMore = it
                adapter?.notifyDataSetChanged()
            })
        }

        override fun onPause() {
            // Disposing while paused stops updates to the adapter until onResume subscribes again.
            disposable.forEach { it.dispose() }
            disposable.clear()
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            oneCardObservable?.let { observeChangeInCardsState(it) }
            allCardsObservable?.let { observeAllCardsChangedStates(it) }
            cantSelectMoreObservable?.let { observeCantSelectMore(it) }
        }
    }

    /**
     * The inner class gives each page access to the activity's shared lists, listener and
     * subjects.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Each position builds an adapter over the cards whose suit equals the position, highest
         * rank first, then subscribes the fragment to all three subjects.
         */
        override fun getItem(position: Int): CardsFragment {
            val fragment = CardsFragment.newInstance(position)
            when (position) {
                0 -> fragment.adapter = CardsToChooseListAdapter(
                        Static.ALL_CARDS.filter { it.suit == 0 }.sortedByDescending { it.rank },
                        mUsedCards,
                        mCurrentCards,
                        selectCardListener
                )
                1 -> fragment.adapter = CardsToChooseListAdapter(Static.ALL_CARDS.filter { it.suit == 1 }.sortedByDescending { it.rank },
                        mUsedCards,
                        mCurrentCards,
                        selectCardListener
                )
                2 -> fragment.adapter = CardsToChooseListAdapter(Static.ALL_CARDS.filter { it.suit == 2 }.sortedByDescending { it.rank },
                        mUsedCards,
                        mCurrentCards,
                        selectCardListener
                )
                3 -> fragment.adapter = CardsToChooseListAdapter(Static.ALL_CARDS.filter { it.suit == 3 }.sortedByDescending { it.rank },
                        mUsedCards,
                        mCurrentCards,
                        selectCardListener
                )
            }

            fragment.observeChangeInCardsState(mCardStateChangedSubject)
            fragment.observeAllCardsChangedStates(mAllCardsStateChangedSubject)
            fragment.observeCantSelectMore(mCantSelectMoreSubject)

            return fragment
        }

        /**
         * Titles stay empty because setupTabs gives each tab a suit icon instead.
         */
        override fun getPageTitle(position: Int) = ""

        /**
         * One page for each of the four suits.
         */
        override fun getCount() = 4
    }

}
