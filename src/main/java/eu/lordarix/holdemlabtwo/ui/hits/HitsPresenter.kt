/*
 * Drives a screen where the user builds a hand range by toggling hit categories: ready hands,
 * draws, combinations of the two, and user-defined own hits, all limited to a fixed selectable
 * range. View selections toggle bit sets in the shared filter. refreshAllAndEmit then rebuilds the
 * range as the union of each selected bit set intersected with the selectable hands, publishes a
 * percentage state and re-emits the filter. observeHitItems combines that filter, the calculation
 * result and the own-hit list into grouped list items whenever any of the three changes. Preview
 * and range-picker activities are started for result, and onResult turns their replies into
 * toggling, saving, adding or deleting own hits.
 */
package eu.lordarix.holdemlabtwo.ui.hits

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalFiltersEntry
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.CalculationManager
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.OwnHit
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItemComboLabel
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItemRange
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitWatchItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitsRangeState
import eu.lordarix.holdemlabtwo.model.ui_model.hits.SelectedHitItems
import eu.lordarix.holdemlabtwo.ui.hitspreview.RangePreviewActivity
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity
import eu.lordarix.holdemlabtwo.util.BitSetUtils
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.clear
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.getStringFromResourcesByName
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.BitSet
import java.util.concurrent.TimeUnit

/**
 * The filter passed in is mutated in place (selected hits and own filters) and is the object
 * returned by save.
 */
class HitsPresenter(
    val mView: HitsVP.View,
    val selectableRange: Range,
    val filter: Filter,
    val evalFiltersEntry: EvalFiltersEntry,
    val title: String
) : HitsVP.Presenter {

    /**
     * Each request code tags one kind of launched activity, and onResult matches on these codes
     * together with the result code.
     */
    companion object {
        const val REQUEST_HIT_PREVIEW = 1
        const val REQUEST_RANGE_PREVIEW = 2
        const val REQUEST_ADD_OWN_HIT = 3
    }

    /**
     * Resolved from the view's activity when the presenter is constructed, so the activity must
     * already be reachable at that point.
     */
    private val calculationManager: CalculationManager =
        mView.actvity.app().calculationManager
    /**
     * Re-emits the same filter instance on every refresh; observeHitItems combines it, so the item
     * lists are rebuilt after each selection change.
     */
    private val selectedHitsSubject = BehaviorSubject.create<Filter>()
    private val rangeStateSubject: BehaviorSubject<HitsRangeState> =
        BehaviorSubject.create()
    /**
     * Cleared in stop; clear keeps the container usable, so a later start can add new
     * subscriptions to it.
     */
    private var disposables = CompositeDisposable()
    /**
     * Current selection restricted to the selectable hands; refreshRange rebuilds it from scratch,
     * createHitsItems reads it, and previews receive it as an extra.
     */
    private val range = Range()
    /**
     * Holds the item opened in the hit preview so onResult knows which bit set the returned action
     * applies to; it is reset to null once that result is handled.
     */
    private var watchedHitRangeItem: HitItemRange? = null
    /**
     * Seeded with the filter's own hits; addOwnHitItem and deleteOwnHitItem push the new list,
     * which triggers a rebuild of the items.
     */
    private val ownHitItems: BehaviorSubject<List<OwnHit>> =
        BehaviorSubject.createDefault(filter.ownFilters)
    private var filtersResult: EvalFilterResult? = null

    /**
     * Subscribes first and then emits an initial state, so the subjects hold values before the
     * user makes any selection.
     */
    override fun start() {
        startSubscribing()
        refreshAllAndEmit()
    }

    /**
     * A selection toggles one bit set and then refreshes everything; a watch action only opens a
     * preview and changes no state.
     */
    private fun startSubscribing() {
        mView.observeSelections()
            .subscribe {
                onRangeItemSelected(it)
                refreshAllAndEmit()
            }
            .addTo(disposables)
        mView.observeWatchActions()
            .subscribe { onRangeItemWatch(it) }
            .addTo(disposables)
    }

    /**
     * Builds the preview for one row. Combination rows get a name that joins the parent category
     * name with the row name through a string resource. The hand range extra is the row's bit set
     * intersected with the selectable hands, so the preview shows only reachable combos. The
     * positive button reads unselect or select to match the row's current state.
     */
    private fun onRangeItemWatch(item: HitWatchItem) {
        val intent = Intent(mView.actvity, RangePreviewActivity::class.java)
        val combo = item.hitItemRange
        var name = combo.name
        combo.comboParentString?.let {
            name = mView.actvity.getString(
                R.string.range_preview_combo_name,
                combo.comboParentString,
                name
            )
        }

        intent.putExtra("arg.name", name)
        intent.putExtra("arg.selected", combo.isSelected)
        intent.putExtra(
            "arg.hand.range",
            Range(BitSetUtils.and(item.hitItemRange.totalBitSet, selectableRange.hands))
        )
        intent.putExtra("arg.range", range)
        intent.putExtra("arg.selectable.range", selectableRange)
        intent.putExtra(
            "arg.positive.action.name",
            if (combo.isSelected) mView.actvity.getString(R.string.unselect) else mView.actvity.getString(
                R.string.select
            )
        )
        // Third action: 2 for own hits, 1 for built-in hits
        intent.putExtra(
            "arg.third.action.type",
            if (combo.isOwnHit) RangePreviewActivity.THIRD_ACTION_TYPE_DELETE else RangePreviewActivity.THIRD_ACTION_TYPE_ADD
        )
        // Stored before launching, because the result comes back later through onResult and must
        // be applied to this row.
        watchedHitRangeItem = combo
        mView.actvity.startActivityForResult(intent, REQUEST_HIT_PREVIEW)
    }

    /**
     * Example: selected hits {1,2,5} and {5,9} with selectable hands {1,5,9} give {1,5} OR {5,9} =
     * {1,5,9}. A combo covered by several hits is counted once.
     */
    private fun refreshRange() {
        range.clear()
        filter.selectedHits.forEach { bitSet ->
            range.hands.or(BitSetUtils.and(bitSet, selectableRange.hands))
        }
    }

    /**
     * List contains and remove use BitSet.equals, which compares set bits, so an equal but
     * distinct BitSet instance still toggles the stored entry; remove drops only the first equal
     * entry.
     */
    private fun onRangeItemSelected(rangeItem: BitSet) {
        if (filter.selectedHits.contains(rangeItem)) {
            filter.selectedHits.remove(rangeItem)
        } else {
            filter.selectedHits.add(rangeItem)
        }
    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * Empties only the selected hits; own hits stay in the filter and in the list.
     */
    override fun clear() {
        filter.selectedHits.clear()
        refreshAllAndEmit()
    }

    /**
     * The order matters. The state reads the range's cardinality, and the item mapping in
     * observeHitItems reads range.hands when the filter is emitted, so the range must be rebuilt
     * first.
     */
    private fun refreshAllAndEmit() {
        refreshRange()
        refreshRangeState()
        selectedHitsSubject.onNext(filter)
    }

    /**
     * Example: 30 selected of 120 selectable gives 0.25 before percent formatting. With zero
     * selectable combos the float division is 0/0, which yields NaN.
     */
    private fun refreshRangeState() {
        val selectedCombinations = range.hands.cardinality()
        val selectableCombinations = selectableRange.hands.cardinality()
        rangeStateSubject.onNext(
            HitsRangeState(
                (selectedCombinations.toFloat() / selectableCombinations).toPercentString(),
                mView.actvity.getString(
                    R.string.select_mode_hands_combinations,
                    selectedCombinations,
                    selectableCombinations
                )
            )
        )
    }

    /**
     * Returns the mutated filter as a parcelable under the result key and finishes the activity
     * with RESULT_OK.
     */
    override fun save() {
        val bundle = Bundle()
        bundle.putParcelable("result.hits.activity.filter", filter)
        mView.actvity.finishWithResult(bundle, Activity.RESULT_OK)
    }

    override fun back() {
        mView.actvity.finishWithResult(resultCode = Activity.RESULT_CANCELED)
    }

    /**
     * combineLatest emits only after all three sources have a value. The filter and own-hit
     * subjects already hold one, so the first emission waits for the calculation. calculateFilters
     * is called again on each call of this method.
     */
    override fun observeHitItems(): Observable<SelectedHitItems> {
        return Observables.combineLatest(
            selectedHitsSubject,
            calculationManager.calculateFilters(evalFiltersEntry).toObservable().doOnNext {
                filtersResult = it
            },
            ownHitItems
        )
            .map { (selectedFilter, calculatedFilters, ownhits) ->

                val readiesRanges = calculatedFilters.readiesRanges
                // Names are resource names resolved to display strings; they are indexed in
                // parallel with the ranges.
                val readiesNames = calculatedFilters.readiesNames
                val readies = createHitsItems(
                    readiesRanges,
                    readiesNames.map { mView.actvity.getStringFromResourcesByName(it) }
                        .toTypedArray(),
                    selectableRange.hands,
                    selectedFilter.selectedHits
                )

                val drawsRanges = calculatedFilters.drawsRanges
                val drawNames = calculatedFilters.drawNames
                val draws = createHitsItems(
                    drawsRanges,
                    drawNames.map { mView.actvity.getStringFromResourcesByName(it) }.toTypedArray(),
                    selectableRange.hands,
                    selectedFilter.selectedHits
                )

                // Combination rows are built from the same calculation result, with the current
                // selection used for their flags.
                val combos = createComboHitsItems(
                    calculatedFilters,
                    selectedFilter
                )

                // Own hits are passed with isOwnHit set to true, so their preview offers delete
                // instead of add.
                val own = createHitsItems(
                    ownhits.map { it.bitSet }.toTypedArray(),
                    ownhits.map { it.name }.toTypedArray(),
                    selectableRange.hands,
                    selectedFilter.selectedHits,
                    null,
                    true
                )

                SelectedHitItems(
                    readies = readies,
                    draws = draws,
                    combos = combos,
                    own = own
                )
            }
    }

    /**
     * A request from the view carries no name, so onResult falls back to the default own-filter
     * string.
     */
    override fun requestAddOwnHitItem(bitSet: BitSet?) {
        requestAddOwnHitItem(bitSet, null)
    }

    /**
     * A non-null cutHit narrows the picker's selectable range to that bit set; null offers the
     * whole selectable range. requestName goes out under the same key that onResult reads back as
     * the own hit's base name.
     */
    private fun requestAddOwnHitItem(cutHit: BitSet?, requestName: String?) {
        val intent = Intent(mView.actvity, SelectRangeActivity::class.java)
        intent.putExtra(
            "arg.select.range.selectable.range",
            if (cutHit != null) Range(cutHit) else selectableRange
        )
        intent.putExtra("arg.select.range.title", "Add own filter")
        intent.putExtra("arg.select.range.random.mode", true)
        intent.putExtra("arg.select.range.message.to.result", requestName)
        mView.actvity.startActivityForResult(
            intent,
            REQUEST_ADD_OWN_HIT
        )
        mView.actvity.logFirebaseEvent(
            "own_hits_request_add", listOf(
                "cut" to (cutHit != null)
            )
        )
    }

    /**
     * Builds a new list rather than mutating the old one and pushes it to the subject. After a 500
     * ms timer the view switches to own hits on the main thread; the timer is added to the
     * disposables, so stop cancels a pending switch.
     */
    private fun addOwnHitItem(bitSet: BitSet, name: String) {
        filter.ownFilters = filter.ownFilters + OwnHit(bitSet, name)
        ownHitItems.onNext(filter.ownFilters)
        Flowable.timer(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mView.goToOwnHits()
            }.addTo(disposables)
    }

    /**
     * A null cutHit is never contained, so only the filter step runs. An own hit is removed only
     * when both its bit set and its name match, so another entry with the same bits but a
     * different name stays.
     */
    private fun deleteOwnHitItem(cutHit: BitSet?, name: String?) {
        if (filter.selectedHits.contains(cutHit)) {
            filter.selectedHits.remove(cutHit)
        }
        filter.ownFilters = filter.ownFilters.filter { !(it.bitSet == cutHit && it.name == name) }
        ownHitItems.onNext(filter.ownFilters)
    }

    /**
     * Maps each bit set to a row whose percent is the share of selectable combos it covers; rows
     * covering none are dropped. Example: 6 of 120 selectable gives 0.05, and a bit set outside
     * the selectable hands gives 0 and is filtered out. namesArray must be at least as long as
     * array.
     */
    private fun createHitsItems(
        array: Array<BitSet>,
        namesArray: Array<String>,
        selectableRange: BitSet,
        selectedBitSets: List<BitSet>,
        comboParentName: String? = null,
        isOwnHit: Boolean = false
    ) = array.mapIndexed { i, it ->
        val selectableItemCombinations =
            BitSetUtils.and(it, selectableRange)
        // Intersecting with the current range shows which of the row's combos are already selected
        // by any hit.
        val rangeItemCombinations = BitSetUtils.and(it, range.hands)
        val selectedItemPercentage =
            selectableItemCombinations.cardinality()
                .toFloat() / selectableRange.cardinality()
        // A row is selected by another when every selectable combo it covers is already in the
        // current range and the row itself is not selected.
        val selectedByAnother =
            (selectableItemCombinations == rangeItemCombinations) && !selectedBitSets.contains(it)
        HitItemRange(
            name = namesArray[i],
            totalBitSet = it,
            percent = selectedItemPercentage,
            isSelected = selectedBitSets.contains(it),
            comboParentString = comboParentName,
            isSelectedByAnother = selectedByAnother,
            isOwnHit = isOwnHit
        )
    }.filter { it.percent > 0f }

    /**
     * Builds two grouped sections, each row group headed by a label. The first pairs each ready
     * range except the last with every draw. The second pairs each draw only with the draws after
     * it, so each pair appears once; with draws [F,S,O] it yields F with S and O, then S with O,
     * and nothing for O.
     */
    private fun createComboHitsItems(
        calculatedFilters: EvalFilterResult, selectedFilter: Filter
    ): List<HitItem> {
        val list = mutableListOf<HitItem>()
        calculatedFilters.readiesRanges.dropLast(1).forEachIndexed { index, readiesRange ->
            if (readiesRange.intersects(selectableRange.hands)) {
                val sublist = createHitsItems(
                    calculatedFilters.drawsRanges.map { draw ->
                        BitSetUtils.and(readiesRange, draw)
                    }.toTypedArray(),
                    calculatedFilters.drawNames.map {
                        mView.actvity.getStringFromResourcesByName(it)
                    }.toTypedArray(),
                    selectableRange.hands,
                    selectedFilter.selectedHits,
                    mView.actvity.getStringFromResourcesByName(calculatedFilters.readiesNames[index])
                )
                // A label is added only when at least one combination row survives the
                // zero-percent filter, so no heading appears without rows.
                if (sublist.isNotEmpty()) {
                    list.add(
                        HitItemComboLabel(
                            mView.actvity.getStringFromResourcesByName(
                                calculatedFilters.readiesNames[index]
                            )
                        )
                    )
                    list.addAll(sublist)
                }
            }
        }
        calculatedFilters.drawsRanges.forEachIndexed { index, drawsRange ->
            if (!drawsRange.intersects(selectableRange.hands)) {
                // Acts as continue: this draw gets no group, and the loop moves to the next index.
                return@forEachIndexed
            }
            val sublist = createHitsItems(
                calculatedFilters.drawsRanges.slice(
                    index + 1..calculatedFilters.drawsRanges.lastIndex
                ).map { draw ->
                    BitSetUtils.and(drawsRange, draw)
                }.toTypedArray(),
                calculatedFilters.drawNames.slice(
                    index + 1..calculatedFilters.drawsRanges.lastIndex
                ).map {
                    mView.actvity.getStringFromResourcesByName(it)
                }.toTypedArray(),
                selectableRange.hands,
                selectedFilter.selectedHits,
                mView.actvity.getStringFromResourcesByName(calculatedFilters.drawNames[index])
            )
            if (sublist.isNotEmpty()) {
                list.add(
                    HitItemComboLabel(
                        mView.actvity.getStringFromResourcesByName(
                            calculatedFilters.drawNames[index]
                        )
                    )
                )
                list.addAll(sublist)
            }
        }
        return list
    }

    override fun observeRangeState(): Observable<HitsRangeState> = rangeStateSubject

    /**
     * Previews the whole current range; its positive button is labelled save, and an OK result for
     * this request calls save.
     */
    override fun showRangeDetails() {
        val intent = Intent(mView.actvity, RangePreviewActivity::class.java)
        intent.putExtra("arg.name", title)
        intent.putExtra("arg.range", range)
        intent.putExtra("arg.selectable.range", selectableRange)
        intent.putExtra(
            "arg.positive.action.name",
            mView.actvity.getString(R.string.save)
        )
        mView.actvity.startActivityForResult(intent, REQUEST_RANGE_PREVIEW)
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == REQUEST_RANGE_PREVIEW && resultCode == Activity.RESULT_OK -> {
                save()
            }
            requestCode == REQUEST_HIT_PREVIEW && resultCode == Activity.RESULT_OK -> {
                // Toggles the watched row's bit set exactly as a view selection would.
                watchedHitRangeItem?.let { onRangeItemSelected(it.totalBitSet) }
                watchedHitRangeItem = null
            }
            // 101: third action of the preview (add or delete own hit)
            requestCode == REQUEST_HIT_PREVIEW && resultCode == RangePreviewActivity.RESULT_THIRD_ACTION -> {
                // For an own hit the third action deletes it; for a built-in row it opens the
                // picker limited to the row's selectable combos, with the row name as the base
                // name.
                watchedHitRangeItem?.let {
                    if (it.isOwnHit) {
                        deleteOwnHitItem(it.totalBitSet, it.name)
                    } else {
                        requestAddOwnHitItem(
                            BitSetUtils.and(
                                it.totalBitSet,
                                selectableRange.hands
                            ), it.name
                        )
                    }
                }
                watchedHitRangeItem = null
            }
            requestCode == REQUEST_ADD_OWN_HIT && resultCode == Activity.RESULT_OK && data != null -> {
                // From API 33 the typed getParcelableExtra is used; older versions use the
                // deprecated untyped call with a safe cast to Range.
                val range = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("result.range", Range::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    data.getParcelableExtra("result.range") as? Range
                }
                if (range != null) {
                    val name = data.getStringExtra("arg.select.range.message.to.result")
                        ?: mView.actvity.getString(R.string.hits_own_filer_all)

                    // When the count extra is missing, the default -1 is returned and a non-fatal
                    // exception is recorded in Crashlytics.
                    val totalTargetedCombinations =
                        data.getIntExtra("arg.select.range.from.count", -1).also {
                            if (it == -1) {
                                FirebaseCrashlytics.getInstance().recordException(
                                    IllegalStateException("Illegal own filter selectable range counter value")
                                )
                            }
                        }
                    // Checked before adding so the same bit set is not stored twice.
                    if (!filter.selectedHits.contains(range.hands)) {
                        filter.selectedHits.add(range.hands)
                    }
                    // Example: 12 chosen combos of 48 targeted gives 0.25, which
                    // toPercentString(0) then formats.
                    val selectedPercent = (range.hands.cardinality()
                        .toFloat() / totalTargetedCombinations).toPercentString(0)

                    // The stored name combines the formatted percent and the base name through a
                    // string resource.
                    addOwnHitItem(
                        range.hands,
                        mView.actvity.getString(
                            R.string.hits_own_filer_of,
                            selectedPercent,
                            name
                        )
                    )
                    mView.actvity.logFirebaseEvent("own_hits_added")
                }
            }
        }
    }
}
