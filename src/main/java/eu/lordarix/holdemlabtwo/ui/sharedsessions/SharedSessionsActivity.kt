/*
 * Shows shared sessions in a list split across two tabs, one for sessions shared by others and one
 * for sessions shared by the user. The presenter owns the state: tab selection is forwarded to it,
 * and each state it produces is rendered into the list adapter and the empty-state label. Opening
 * a session navigates to a preview screen, and the preview's result is handed back to the
 * presenter along with the session's database id. The model reads and deletes shared sessions
 * through the app's database manager.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.base.BaseActivity
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry
import eu.lordarix.holdemlabtwo.ui.sharedsessions.shareditem.SharedItemListAdapter
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.setOnTabSelected
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

import kotlinx.android.synthetic.main.activity_sharedsessions.*

class SharedSessionsActivity : BaseActivity<SharedSessionsViewState, SharedSessionsContract.View, SharedSessionsContract.Presenter>(), SharedSessionsContract.View {

    override val statefulPresenter = true

    override val layoutId = R.layout.activity_sharedsessions

    // Created lazily on first access and given the presenter so that list rows can call back into
    // it.
    private val adapter: SharedItemListAdapter by lazy { SharedItemListAdapter(presenter) }

    override fun createPresenter(restoredViewState: SharedSessionsViewState?): SharedSessionsContract.Presenter {
        // The restored view state, possibly null, is passed on so the presenter starts from it.
        return SharedSessionsPresenter(restoredViewState, createModel())
    }

    private fun createModel(): SharedSessionsContract.Model {
        return SharedSessionsModel(app().databaseManager)
    }

    companion object {
        const val RESULT_CODE_LOADED = 100
    }

    override fun setupViews() {
        registerAnalytics()
        logFirebaseEvent("z_shared_sessions")
        setupActionBar()
        setupTabs()
        setupList()
    }

    private fun setupList() {
        lSharedSessionsRecyclerView.layoutManager = LinearLayoutManager(this)
        lSharedSessionsRecyclerView.adapter = adapter
    }

    private fun setupActionBar() {
        setSupportActionBar(lSharedSessionsToolbar)
        setTitle(getString(R.string.title_shared_sessions))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    // Tab order matters: index 0 lists sessions shared by others and index 1 sessions shared by
    // the user, which matches the position check in initActions.
    private fun setupTabs() {
        listOf(
            getString(R.string.shared_sessions_tab_by_others),
            getString(R.string.shared_sessions_tab_by_my)
        ).forEach { str ->
            lSharedSessionsTabs.newTab().also { tab ->
                tab.text = str
                lSharedSessionsTabs.addTab(tab)
            }
        }
    }

    override fun initActions() {
        lSharedSessionsTabs.setOnTabSelected {
            // Selecting the second tab (position 1) asks for sessions shared by the user; position
            // 0 asks for those shared by others.
            presenter.changeTab(it.position == 1)
        }
    }

    override fun render(newState: SharedSessionsViewState) {
        adapter.list = newState.items
        // The empty-state message follows the active tab, e.g. isSharedByUser true picks the by-me
        // text.
        lSharedSessionsEmptyState.text = getString(
            when (newState.isSharedByUser) {
                true -> R.string.shared_sessions_empty_state_by_me
                false -> R.string.shared_sessions_empty_state_by_others
            }
        )
        // The label is visible only when the list has zero items and is gone otherwise.
        lSharedSessionsEmptyState.visibleOrGone(newState.items.isEmpty())
    }

    override fun openSessionPreview(previewEntry: SessionPreviewActivityEntry, dbId: Int) {
        // dbId is captured in the result callback so the presenter knows which session the
        // preview's result code refers to.
        navigate(
            previewEntry,
            onResult = { _, resultCode, _ ->
                presenter.resultFromPreview(resultCode, dbId)
            }
        )
    }

    override fun finish(resultCode: Int) {
        finishWithResult(resultCode = resultCode)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
