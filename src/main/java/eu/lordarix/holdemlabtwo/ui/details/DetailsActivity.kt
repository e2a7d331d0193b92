/*
 * Shows the details screen for one player: a tab strip with one tab per street reached so far,
 * above a list of sections that the presenter supplies. onCreate reads the player and street ids
 * from the launch intent before it builds the list, because the lazy presenter copies both ids
 * when the adapter first needs it. While the screen is resumed, the presenter runs and each
 * section list it emits goes to the adapter on the main thread. onPause stops the presenter and
 * ends the subscription, and both back and up finish with RESULT_OK.
 */
package eu.lordarix.holdemlabtwo.ui.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.ProVersionManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.currentStreetId
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.setOnTabSelected
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_details.*
import pl.zenreno.navigation.NavigatorActivity

class DetailsActivity : NavigatorActivity(), DetailsVP.View {

    /**
     * The presenter is created on first access, which happens when setupList builds the adapter.
     * Both ids are copied by value at that point, so later tab changes reach the presenter only
     * through onChangeTab.
     */
    private val mPresenter: DetailsVP.Presenter by lazy { DetailsPresenter(this, playerId, streetId, session, app().calculationManager, proManager) }

    var playerId: Int = 0

    /**
     * Index of the selected street: it starts from ARG_STREET_ID and follows the tab selection
     * afterwards.
     */
    private var streetId: Int = 0

    // One tab for every street up to the current one
    private val tabs by lazy {
        // The tab count comes from the session's current street, so a session at street id 2 gets
        // three tabs with indexes 0 to 2.
        Array(session.currentStreetId() + 1) {
            lDetailsTabs.newTab()
        }
    }

    val adapter by lazy { DetailsSectionsAdapter(mPresenter) }

    val session by lazy { app().currentSession }

    /**
     * Subscription to the presenter's section stream; it is non-null only between onResume and
     * onPause.
     */
    var disposable: Disposable? = null

    private val proManager: ProManager by lazy { ProVersionManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_details)

        registerAnalytics()
        logFirebaseEvent("z_details_activity")

        // Must run before setupList, which creates the adapter and, through it, the presenter that
        // copies these ids.
        getData()
        setupActionBar()
        setupTabs()
        setupList()
    }

    override fun onDestroy() {
        proManager.close()
        super.onDestroy()
    }

    private fun setupTabs() {
        // Each tab takes its label from the street_names array at its own index, so that array
        // needs at least as many entries as there are tabs. The tab whose index equals streetId is
        // selected.
        tabs.forEachIndexed { i, it ->
            it.text = resources.getStringArray(R.array.street_names)[i]
            lDetailsTabs.addTab(it)
            if (streetId == i) it.select()
        }
        // The listener is registered after the tabs are added, so the initial select above is not
        // reported to the presenter.
        lDetailsTabs.setOnTabSelected {
            streetId = lDetailsTabs.selectedTabPosition
            mPresenter.onChangeTab(streetId)
        }
    }

    private fun getData() {
        // Both ids fall back to 0 when the intent has no such extra.
        playerId = intent.getIntExtra(ARG_PLAYER_ID, 0)
        streetId = intent.getIntExtra(ARG_STREET_ID, 0)
    }

    private fun setupActionBar() {
        setSupportActionBar(lDetailsToolbar)
        title = getString(R.string.title_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow finishes the same way back does, with RESULT_OK, instead of passing the
            // item on.
            finishWithResult(resultCode = Activity.RESULT_OK)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finishWithResult(resultCode = Activity.RESULT_OK)
    }

    override fun onStop() {
        super.onStop()
    }

    private fun setupList() {
        lDetailsRecyclerView.layoutManager = LinearLayoutManager(this)
        lDetailsRecyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        setupPresenter()
    }

    override fun onPause() {
        mPresenter.stop()
        // Disposing and clearing the subscription here means each onResume starts exactly one new
        // subscription.
        disposable?.dispose()
        disposable = null
        super.onPause()
    }

    private fun setupPresenter() {
        mPresenter.start()

        // The presenter is started before subscribing, and each emitted list replaces the
        // adapter's sections on the main thread.
        disposable = mPresenter.observeSectionsChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.refreshSections(it)
                }
    }

    override fun saveSession() {
        app().saveSession()
    }

    override fun scrollToBottom() {
        lDetailsRecyclerView.smoothScrollToPosition(adapter.itemCount - 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded to the presenter before the default handling.
        mPresenter.onResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the activity itself; the narrower return type still satisfies the NavigatorActivity
     * that the View contract asks for.
     */
    override fun activity(): DetailsActivity = this

    companion object {
        /**
         * Intent extra keys that getData reads; a caller that starts this screen puts the player
         * and street ids under them.
         */
        const val ARG_PLAYER_ID = "arg.player.id"
        const val ARG_STREET_ID = "arg.street.id"
    }
}
