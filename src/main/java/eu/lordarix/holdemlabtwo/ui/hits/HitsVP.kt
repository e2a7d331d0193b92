/*
 * Declares the view and presenter contracts of the hits screen. The view exposes its activity and
 * its streams of selection and watch clicks. The presenter offers lifecycle hooks, creation of own
 * hit items, handling of activity results, and streams of selected hit items and range state.
 */
package eu.lordarix.holdemlabtwo.ui.hits

import android.app.Activity
import android.content.Intent
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitWatchItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitsRangeState
import eu.lordarix.holdemlabtwo.model.ui_model.hits.SelectedHitItems
import io.reactivex.Observable
import java.util.BitSet

interface HitsVP {

    interface View {

        val actvity: Activity

        fun goToOwnHits()

        fun observeSelections(): Observable<BitSet>

        fun observeWatchActions(): Observable<HitWatchItem>

    }

    interface Presenter {

        fun start()

        fun stop()

        fun clear()

        /**
         * The BitSet argument defaults to null, so callers may omit it.
         */
        fun requestAddOwnHitItem(bs: BitSet? = null)

        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun save()

        fun back()

        fun showRangeDetails()

        fun observeHitItems(): Observable<SelectedHitItems>

        fun observeRangeState(): Observable<HitsRangeState>

    }

}
