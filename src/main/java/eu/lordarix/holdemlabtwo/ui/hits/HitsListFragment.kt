/*
 * One page of the hits screen, showing one of four HitItem lists picked by its type argument. When
 * it is hosted by HitsActivity, onStart gives the adapter the activity's selection and show
 * subjects and stores the list stream that matches the type. onResume subscribes to that stream
 * and onPause disposes of the subscription, so updates arrive only while the page is resumed. Each
 * emitted list hides the progress bar and replaces the adapter list, redrawing everything when the
 * size changes and otherwise sending only a selection refresh.
 */
package eu.lordarix.holdemlabtwo.ui.hits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem
import eu.lordarix.holdemlabtwo.util.extensions.gone
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class HitsListFragment: Fragment() {

    companion object {
        val ARG_TYPE = "arg.hits.type"

        val TYPE_READY = 0
        val TYPE_DRAW = 1
        val TYPE_COMBO = 2
        val TYPE_OWN = 3

        /**
         * The type is kept in the arguments Bundle so it comes back when the fragment is
         * recreated; onCreateView reads it.
         */
        fun newInstance(type: Int): HitsListFragment = HitsListFragment().apply {
            arguments = Bundle()
                .apply { putInt(ARG_TYPE, type) }
        }
    }

    /**
     * -1 matches none of the type constants, so onStart would wire no list stream.
     */
    var type = -1

    var listObservable: Observable<List<HitItem>>? = null

    lateinit var list: RecyclerView
    lateinit var adapter: HitsAdapter

    lateinit var progressBar: ProgressBar

    var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hits_list, container, false).apply {
            // The !! throws if the fragment was created without newInstance.
            type = arguments!!.getInt(ARG_TYPE)
            list = findViewById(R.id.lHitsFragmentList)
            list.layoutManager = LinearLayoutManager(this@HitsListFragment.context)
            progressBar = findViewById(R.id.lHitsFragmentProgress)
            adapter = HitsAdapter()
            list.adapter = adapter
        }
    }

    /**
     * Only stores the stream; nothing is received until subscribe runs in onResume, so a stream
     * set after that takes effect at the next resume.
     */
    fun subscribeToHitItemLists(observable: Observable<List<HitItem>>) {
        this.listObservable = observable
    }

    private fun subscribe() {
        // With a null listObservable, disposable stays null and the progress bar stays visible.
        this.disposable = listObservable?.subscribeOn(AndroidSchedulers.mainThread())
            ?.subscribe { list ->
                progressBar.gone()
                // A list of the same size is treated as the same rows with changed selection. For
                // example, 12 rows followed by 12 rows sends one range change over positions 0 to
                // 11 with the selection payload, while 12 rows followed by 15 rebinds everything.
                // An empty current list always gets a full redraw.
                if(adapter.list.isEmpty() || !(adapter.list.size == list.size)) {
                    adapter.list = list
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.list = list
                    adapter.notifyItemRangeChanged(0, adapter.list.size, HitsAdapter.DIFF_REFRESH_SELECTION)
                }

            }
    }

    override fun onResume() {
        super.onResume()
        subscribe()
    }

    override fun onPause() {
        // Ending the subscription here pairs with onResume, which creates a fresh one each time.
        disposable?.dispose()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        (activity as? HitsActivity)?.let {
            adapter.selectionSubject = it.mSelectionSubject
            adapter.showSubject = it.mShowSubject
            when(type) {
                TYPE_READY -> subscribeToHitItemLists(it.mReadiesSubject)
                TYPE_DRAW -> subscribeToHitItemLists(it.mDrawsSubject)
                TYPE_COMBO -> subscribeToHitItemLists(it.mCombosSubject)
                TYPE_OWN -> subscribeToHitItemLists(it.mOwnSubject)
            }
        }
    }
}
