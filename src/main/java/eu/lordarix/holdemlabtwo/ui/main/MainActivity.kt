/*
 * Shows a poker session's table cards and player list, and hands every tap, menu choice, lifecycle
 * event and activity result to a presenter. The presenter answers through the MainVP.View methods
 * below, which refresh only the affected parts of the screen. The session, adapter, pro manager
 * and presenter are created lazily and share the one session held by the app, and the adapter also
 * receives the presenter. List refreshes pass payload strings ("diffRange", "diffName",
 * "diffCalc", "diffLoading") with RecyclerView change notifications, so the adapter can tell which
 * part of a row changed. refreshState keeps the previous state to decide when to animate, and the
 * dead-card badge views exist only once the options menu has been prepared.
 */
package eu.lordarix.holdemlabtwo.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.calculationlib.utils.dimen
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.transitionseverywhere.TransitionManager
import androidx.appcompat.widget.Toolbar
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.ProVersionManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityPremiumState
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityState
import eu.lordarix.holdemlabtwo.ui.main.player_list.PlayerListAdapter
import eu.lordarix.holdemlabtwo.ui.widget.CardsView
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible
import pl.zenreno.navigation.NavigatorActivity

class MainActivity : NavigatorActivity(), MainVP.View {

    /**
     * The first access to adapter, in setupAdapter, creates the presenter, which in turn creates
     * the pro manager, so all of them are built during onCreate against the same session.
     */
    private val session by lazy { app().currentSession }
    private val adapter by lazy { PlayerListAdapter(presenter, session) }
    private val proManager: ProManager by lazy { ProVersionManager(this) }
    private val presenter: MainVP.Presenter by lazy { MainPresenter(this, session, app().calculationManager, proManager) }

    /**
     * These three stay null until onPrepareOptionsMenu runs; refreshState and refreshPremiumState
     * use safe calls, so a refresh that arrives earlier simply skips the badge and lock.
     */
    private var badgeView: FrameLayout? = null
    private var badgeTextView: TextView? = null
    private var deadCardsLock: ImageView? = null
    /**
     * Null before the first refreshState, so the null-versus-Boolean comparison there is unequal
     * and the first refresh always runs the animated layout block.
     */
    private var currentState: MainActivityState? = null

    /**
     * Views, listeners and the adapter are all set up before presenter.start(), so whatever the
     * presenter pushes at start finds a complete screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupActionBar()
        registerAnalytics()
        setupAdapter()
        setupActions()
        setupBanner()

        // Clearing the tint list lets drawer menu icons keep their own colours instead of being
        // tinted.
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer).itemIconTintList = null
        findViewById<CardsView>(R.id.lMainActivityCardsView).setCards(session.tableCards.cards)
        findViewById<FloatingActionButton>(R.id.lMainActivityFabPlayerCards).setLabelText(getString(R.string.main_activity_fab_title_player_cards))
        findViewById<FloatingActionButton>(R.id.lMainActivityFabPlayerRange).setLabelText(getString(R.string.main_activity_fab_title_player_range))
        findViewById<FloatingActionButton>(R.id.lMainActivityFabTableCards).setLabelText(getString(R.string.main_activity_fab_title_tablecards_add))

        presenter.start()
    }

    /**
     * The pro manager is closed and the presenter stopped before the activity is torn down by
     * super.onDestroy.
     */
    override fun onDestroy() {
        proManager.close()
        presenter.stop()
        super.onDestroy()
    }

    private fun setupBanner() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.lMainActivityBanner).loadAd(adRequest)
    }

    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.lMainActivityPlayersList).layoutManager = LinearLayoutManager(this).apply { isItemPrefetchEnabled = false }
        findViewById<RecyclerView>(R.id.lMainActivityPlayersList).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Each floating-button handler toggles the menu with animation, which closes it after the tap;
     * the notes button toggles before calling the presenter, while the others call the presenter
     * first.
     */
    private fun setupActions() {
        findViewById<FloatingActionButton>(R.id.lMainActivityFabPlayerCards).setOnClickListener {
            presenter.addPlayerWithCards()
            findViewById<FloatingActionMenu>(R.id.lMainActivityFabMenu).toggle(true)
        }
        findViewById<FloatingActionButton>(R.id.lMainActivityFabPlayerRange).setOnClickListener {
            presenter.addPlayerWithRange()
            findViewById<FloatingActionMenu>(R.id.lMainActivityFabMenu).toggle(true)
        }
        findViewById<FloatingActionButton>(R.id.lMainActivityFabTableCards).setOnClickListener {
            presenter.clickTableCards()
            findViewById<FloatingActionMenu>(R.id.lMainActivityFabMenu).toggle(true)
        }
        // Tapping the table cards or the bottom area around them does the same as the table-cards
        // floating button.
        findViewById<CardsView>(R.id.lMainActivityCardsView).setOnClickListener { presenter.clickTableCards() }
        findViewById<FrameLayout>(R.id.lMainActivityBottomContainer).setOnClickListener { presenter.clickTableCards() }

        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer).getHeaderView(0).findViewById<FrameLayout>(R.id.lDrawerPremiumContainer).setOnClickListener { presenter.openPremiumModal() }
        findViewById<FloatingActionButton>(R.id.lMainActivityFabNotes).setOnClickListener {
            findViewById<FloatingActionMenu>(R.id.lMainActivityFabMenu).toggle(true)
            presenter.addNotes()
        }

        // The drawer is closed first for every item, and true is returned even for ids not listed,
        // so any tapped item is handled as selected.
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer).setNavigationItemSelectedListener { menuItem ->
            findViewById<DrawerLayout>(R.id.lMainActivityDrawerLayout).closeDrawers()

            when (menuItem.itemId) {
                R.id.menuitem_become_premium -> presenter.openPremiumModal()
                R.id.menuitem_save_load_session -> presenter.saveLoadSession()
                R.id.menuitem_share_session -> presenter.share()
                R.id.menuitem_shared_sessions -> presenter.sharedSessions()
            }

            true
        }

    }

    /**
     * The up button shows the drawer icon instead of a back arrow; onOptionsItemSelected opens the
     * drawer when android.R.id.home is pressed.
     */
    private fun setupActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.lMainActivityToolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_drawer)


        // An empty title keeps the toolbar free of the activity label.
        title = ""
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * The dead-card item uses a custom action view, which takes clicks itself, so a listener is
     * attached here; the badge and lock views are looked up again each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val deadCardItem = menu.findItem(R.id.menuitem_deadcards).actionView!!
        badgeView = deadCardItem.findViewById(R.id.lDeadcardsBadgeContainer)
        badgeTextView = deadCardItem.findViewById(R.id.lDeadcardsBadgeTV)
        deadCardsLock = deadCardItem.findViewById(R.id.lDeadcardsLock)

        deadCardItem.setOnClickListener { presenter.addDeadCards() }
        return super.onPrepareOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                findViewById<DrawerLayout>(R.id.lMainActivityDrawerLayout).openDrawer(Gravity.START)
                true
            }

            R.id.menuitem_deadcards -> {
                presenter.addDeadCards()
                true

            }

            R.id.menuitem_delete -> {
                presenter.clearAll()
                true
            }

            R.id.menuitem_save_load_session -> {
                presenter.saveLoadSession()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Resume and pause are forwarded to the presenter, with pause sent before super.onPause.
     */
    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onPause() {
        presenter.pause()
        super.onPause()
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Only the changed row gets the given payload, then every row gets "diffRange"; with 3 players
     * and position 1, row 1 is rebound with the payload and rows 0 to 2 with "diffRange".
     */
    override fun refreshPlayer(position: Int, payload: String?) {
        adapter.notifyItemChanged(position, payload)
        adapter.notifyItemRangeChanged(0, session.players.size, "diffRange")
    }

    override fun refreshTableCardsView() {
        findViewById<CardsView>(R.id.lMainActivityCardsView).setCards(session.tableCards.cards)
        adapter.notifyItemRangeChanged(0, session.players.size, "diffRange")
    }

    /**
     * After the insert, names and ranges are refreshed across all rows using the new player count
     * from the session, so rows whose index shifted are updated as well.
     */
    override fun addPlayer(inPosition: Int) {
        adapter.notifyItemInserted(inPosition)
        refreshNames()
        adapter.notifyItemRangeChanged(0, session.players.size, "diffRange")
    }

    override fun removePlayer(inPosition: Int) {
        adapter.notifyItemRemoved(inPosition)
        refreshNames()
        adapter.notifyItemRangeChanged(0, session.players.size, "diffRange")
    }

    /**
     * The loading flag is set before the notification, so rows rebound for "diffLoading" read the
     * new value.
     */
    override fun showCalculationsLoading() {
        adapter.loading = true
        adapter.notifyItemRangeChanged(0, session.players.size, "diffLoading")
    }

    /**
     * Loading is cleared first, then every row is notified twice, once with each payload, so both
     * the equity and the range parts are rebound.
     */
    override fun refreshEquities() {
        adapter.loading = false
        adapter.notifyItemRangeChanged(0, session.players.size, "diffCalc")
        adapter.notifyItemRangeChanged(0, session.players.size, "diffRange")
    }

    private fun refreshNames() {
        adapter.notifyItemRangeChanged(0, session.players.size, "diffName")
    }

    override fun refreshNotes() {
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onResult(requestCode, resultCode, data)
    }

    /**
     * Every state refresh also saves the session through the app. streetId must be a valid index
     * into the street_names array, whose entry fills the no-players message.
     */
    override fun refreshState(state: MainActivityState) {
        app().saveSession()
        findViewById<FrameLayout>(R.id.lMainActivityEmptyState).visibleOrInvisible(state.allEmpty)
        findViewById<TextView>(R.id.lMainActivityEquityLabel).visibleOrInvisible(!state.playersEmpty)
        findViewById<FrameLayout>(R.id.lMainActivityNoPlayersEmptyState).visibleOrGone(state.playersEmpty && !state.tableCardsEmpty)
        findViewById<TextView>(R.id.lMainActivityNoPlayersEmptyStateText).text = getString(R.string.main_activity_no_players_message, resources.getStringArray(R.array.street_names)[state.streetId])

        // Animate layout changes only when the table cards emptiness changes
        if (currentState?.tableCardsEmpty != state.tableCardsEmpty) {
            // Only changes in table-card emptiness are animated, and the delayed transition must
            // start before the visibility and layout changes below so they are captured.
            TransitionManager.beginDelayedTransition(findViewById<FrameLayout>(R.id.content_main))

            findViewById<FrameLayout>(R.id.lMainActivityBottomContainer).visibleOrInvisible(!state.tableCardsEmpty)
            findViewById<CardsView>(R.id.lMainActivityCardsView).setCards(session.tableCards.cards)

            findViewById<FloatingActionMenu>(R.id.lMainActivityFabMenu).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.END or Gravity.BOTTOM
                    // The right margin is always offset_xlarge, and the bottom margin grows from
                    // fab_margin to fab_margin_big_bottom when table cards exist and the bottom
                    // container is visible.
                    setMargins(0, 0, dimen(R.dimen.offset_xlarge), dimen(if (state.tableCardsEmpty) R.dimen.fab_margin else R.dimen.fab_margin_big_bottom))
                }
            }
            findViewById<FloatingActionButton>(R.id.lMainActivityFabTableCards).setLabelText(getString(if (state.tableCardsEmpty) R.string.main_activity_fab_title_tablecards_add else R.string.main_activity_fab_title_tablecards_edit))
        }

        // The badge shows only when at least one dead card exists and dead cards are enabled; the
        // count text is updated even while the badge is hidden.
        badgeView?.visibleOrGone(state.deadCardsNumber > 0 && state.deadCardEnabled)
        badgeTextView?.text = state.deadCardsNumber.toString()

        // Kept for the emptiness comparison in the next refreshState call.
        currentState = state
    }

    /**
     * With pro on, the drawer star and pro text appear and the become-premium item, dead-card lock
     * and ad banner are hidden; with pro off, each of these is reversed.
     */
    override fun refreshPremiumState(state: MainActivityPremiumState) {
        // PREMIUM
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer)?.findViewById<ImageView>(R.id.lDrawerPremiumStar)?.visibleOrGone(state.isProOn)
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer)?.findViewById<TextView>(R.id.lDrawerPremiumText)?.visibleOrGone(state.isProOn)
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer)?.menu?.findItem(R.id.menuitem_become_premium)?.isVisible = !state.isProOn
        deadCardsLock?.visibleOrGone(!state.isProOn)
        findViewById<NavigationView>(R.id.lMainActivityNavigationDrawer)?.findViewById<TextView>(R.id.lDrawerPremiumText)?.text = state.proText

        // ADS
        findViewById<AdView>(R.id.lMainActivityBanner).visibleOrGone(!state.isProOn)

    }

    /**
     * Hands the presenter this activity for work that needs an Activity instance.
     */
    override fun activity(): MainActivity = this
}
