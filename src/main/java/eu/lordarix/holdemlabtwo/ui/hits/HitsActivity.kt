/*
 * Shows a hand's hit lists as tabbed pages and passes data between a presenter and the page
 * fragments. The title, range, filter and filters entry are read lazily from the intent extras and
 * used to build the presenter the first time it is needed. On each resume the presenter is started
 * and its hit stream is subscribed to. The set of non-empty lists decides which tabs exist, and
 * each list is then pushed into its own behavior subject. On pause the presenter is stopped and
 * every subscription is disposed. Selections and watch actions go the other way, through two
 * publish subjects exposed by the view interface.
 */
package eu.lordarix.holdemlabtwo.ui.hits

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalFiltersEntry
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitWatchItem
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_hits.*
import java.util.ArrayList
import java.util.BitSet

class HitsActivity : AppCompatActivity(), HitsVP.View {

    /** get the variables from the extras */

    val screenTitle: String by lazy { intent.getStringExtra(ARG_TITLE)!! }

    /**
     * The range extra is required. On API 33 and above the typed getter is used, and on older
     * versions the value is cast with as?. A missing extra, or one of the wrong type, ends at the
     * !! and throws on first access.
     */
    private val selectableRange: Range by lazy {
        val range = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(ARG_RANGE, Range::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(ARG_RANGE) as? Range
        }
        range!!
    }

    /**
     * Unlike the range, a missing or mistyped filter falls back to a default Filter().
     */
    val filter: Filter by lazy {
        val extra = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(ARG_FILTER, Filter::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(ARG_FILTER) as? Filter
        }
        extra ?: Filter()
    }

    /**
     * The fallback entry holds an empty card array and 0L.
     */
    private val evalFiltersEntry: EvalFiltersEntry by lazy {
        val extra = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(ARG_FILTERS_ENTRY, EvalFiltersEntry::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(ARG_FILTERS_ENTRY) as? EvalFiltersEntry
        }
        extra ?: EvalFiltersEntry(emptyArray<EvalCard>(), 0L)
    }

    /** views */
    private lateinit var mSectionPagerAdapter: SectionsPagerAdapter

    /** presenter */
    private val mPresenter: HitsVP.Presenter by lazy { HitsPresenter(this, selectableRange,
        filter, evalFiltersEntry, screenTitle) }

    /** subjects shared between the hit lists and the presenter */
    val mReadiesSubject = BehaviorSubject.create<List<HitItem>>()
    val mDrawsSubject = BehaviorSubject.create<List<HitItem>>()
    val mCombosSubject = BehaviorSubject.create<List<HitItem>>()
    val mOwnSubject = BehaviorSubject.create<List<HitItem>>()
    /**
     * The behavior subjects above replay their latest list to a fragment that subscribes later.
     * These publish subjects do not replay, so a value emitted while nothing is subscribed is
     * lost.
     */
    val mSelectionSubject = PublishSubject.create<BitSet>()
    val mShowSubject = PublishSubject.create<HitWatchItem>()

    /** disposables */
    val disposables: MutableList<Disposable> = ArrayList()

    override val actvity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hits)
        registerAnalytics()
        logFirebaseEvent("z_hits_activity")
        setupViews()
    }

    /** setup */

    private fun setupViews() {
        setupActionBar()
        setupTabs()

        // The watch image is shown on every create, and tapping it asks the presenter for the
        // range details.
        lSelectModeFlopWatchImage.visible()
        lSelectModeFlopWatchImage.setOnClickListener { mPresenter.showRangeDetails() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_hits, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { onBackPressed(); true }
            R.id.menuitem_accept -> { mPresenter.save(); true }
            R.id.menuitem_clear -> { mPresenter.clear(); true }
            R.id.menuitem_add_own_hit -> { mPresenter.requestAddOwnHitItem(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /** observables */

    override fun onResume() {
        super.onResume()
        // The presenter is started before the subscriptions are made. In onPause it is stopped
        // before they are disposed, so its start and stop bracket them.
        mPresenter.start()

        subscribePresenter()
    }

    private fun subscribePresenter() {

        mPresenter.observeHitItems()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Tabs are built in a fixed order (ready, draw, combo, own), and only
                    // non-empty lists are included. For example, if only readies and own are
                    // non-empty, tabs is [READY, OWN] and both tabs are shown.
                    val tabs: MutableList<Int> = ArrayList()

                    if (it.readies.isNotEmpty()) tabs.add(HitsListFragment.TYPE_READY)
                    if (it.draws.isNotEmpty()) tabs.add(HitsListFragment.TYPE_DRAW)
                    if (it.combos.isNotEmpty()) tabs.add(HitsListFragment.TYPE_COMBO)
                    if (it.own.isNotEmpty()) tabs.add(HitsListFragment.TYPE_OWN)

                    // Exactly one non-empty list hides the tab strip. Zero lists gives size 0,
                    // which is not 1, so the strip is shown over an empty pager.
                    if (tabs.size == 1) {
                        hideTabs()
                    } else {
                        showTabs()
                    }

                    // This runs in doOnNext, so the adapter has its new tabs before subscribe
                    // pushes the lists into the subjects.
                    mSectionPagerAdapter.tabs = tabs
                }
                .subscribe {
                    // Every list is pushed, including empty ones, so each subject always holds the
                    // latest state.
                    mReadiesSubject.onNext(it.readies)
                    mDrawsSubject.onNext(it.draws)
                    mCombosSubject.onNext(it.combos)
                    mOwnSubject.onNext(it.own)
                }.also {
                    disposables.add(it)
                }

        // The combination and percent strings from each range state are written straight into the
        // two text views.
        mPresenter.observeRangeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    lSelectModeFlopCombinationsTv.text = it.combinationsString
                    lSelectModeFlopPercentTv.text = it.percentString
                }.also {
                    disposables.add(it)
                }

    }

    override fun onPause() {
        mPresenter.stop()

        // Clearing the list after disposal stops the next onResume from adding to stale
        // subscriptions.
        disposables.forEach { it.dispose() }
        disposables.clear()

        super.onPause()
    }

    /** setup */

    private fun setupActionBar() {
        setSupportActionBar(lHitsToolbar)
        setTitle(screenTitle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    private fun setupTabs() {
        mSectionPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        lHitsViewPager.adapter = mSectionPagerAdapter
        lHitsTabs.setupWithViewPager(lHitsViewPager)
    }

    private fun hideTabs() {
        // The pager is reset to the first page because, once the strip is gone, no other page can
        // be chosen.
        lHitsViewPager.currentItem = 0
        lHitsTabs.gone()
    }

    private fun showTabs() {
        lHitsTabs.visible()
    }

    override fun observeSelections(): Observable<BitSet> {
        return mSelectionSubject
    }

    override fun observeWatchActions(): Observable<HitWatchItem> {
        return mShowSubject
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The list is replaced, and the pager notified, only when the tabs change; an equal list
         * keeps the old one.
         */
        var tabs: List<Int> = emptyList()
        set(value) {
            // List equality compares element by element, so rebuilding the same types in
            // subscribePresenter does not trigger a pager refresh.
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

        override fun getItem(position: Int): HitsListFragment {
            return HitsListFragment.newInstance(tabs[position])
        }

        // Pages are keyed by their list type, so a type that moves or goes away gets its own page.
        override fun getItemId(position: Int) = tabs[position].toLong()

        /**
         * Reads the fragment's ARG_TYPE argument and returns its index in the current tabs, or
         * POSITION_NONE if that type is gone. For example, going from [READY, DRAW] to [DRAW]
         * gives the DRAW page 0, and the READY page gets POSITION_NONE so the pager drops it.
         */
        override fun getItemPosition(item: Any) =
            tabs.indexOf((item as HitsListFragment).arguments!!.getInt(HitsListFragment.ARG_TYPE)).let { if (it < 0) POSITION_NONE else it }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Any type other than ready, draw or combo gets the own-hits title.
            return when(tabs[position]) {
                HitsListFragment.TYPE_READY -> this@HitsActivity.getString(R.string.hits_ready)
                HitsListFragment.TYPE_DRAW -> this@HitsActivity.getString(R.string.hits_draws)
                HitsListFragment.TYPE_COMBO -> this@HitsActivity.getString(R.string.hits_combo)
                else -> this@HitsActivity.getString(R.string.hits_own)
            }
        }
    }

    override fun goToOwnHits() {
        // Own hits are added to tabs last, so when that list is non-empty its page is the last
        // one.
        val lastIndex = mSectionPagerAdapter.count - 1
        lHitsViewPager.setCurrentItem(lastIndex, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes to the presenter before the superclass handles it.
        mPresenter.onResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Extra keys used by callers to start this screen, plus the key for the filter result.
     */
    companion object {
        const val ARG_TITLE = "arg.hits.activity.title"
        const val ARG_RANGE = "arg.hits.activity.range"
        const val ARG_FILTER = "arg.hits.activity.filter"
        const val ARG_FILTERS_ENTRY = "arg.hits.activity.filters.entry"
        const val RESULT_FILTER = "result.hits.activity.filter"
    }
}
