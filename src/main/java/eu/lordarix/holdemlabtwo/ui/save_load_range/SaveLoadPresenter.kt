/*
 * Drives a screen that browses a folder tree of saved poker ranges or, when isSession is set,
 * saved sessions. From it the user can open, create, rename and delete items, save the current
 * range or session into a folder, and load a range. Every change goes through DataBaseManager and
 * then reloadItems. reloadItems fetches the contents of currentFolder off the main thread and maps
 * each record into a SaveLoadItemState whose click, delete and rename callbacks call back into
 * this presenter. It then publishes the list and the breadcrumb path through two BehaviorSubjects
 * that the view observes. currentFolder is the shared navigation state, and loading a range takes
 * two steps: a click stores the range and opens a confirmation activity, and onResult, which the
 * host must forward, finishes the screen with that range.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.calculationlib.utils.contentView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.DataBaseManager
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.database.DBFolder
import eu.lordarix.holdemlabtwo.model.database.DBItem
import eu.lordarix.holdemlabtwo.model.database.DBRange
import eu.lordarix.holdemlabtwo.model.database.DBSession
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.FolderViewState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.RangeViewState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SaveLoadItemState
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SessionViewState
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivity
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.toDBRangeString
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.action
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.zenreno.navigation.navigate

/**
 * startingRange is the range offered for saving, or null when there is none, and session is what a
 * session save writes; isSession decides which kind of item the whole screen lists and stores.
 */
class SaveLoadPresenter(private val mView: SaveLoadVP.View, private val startingRange: Range?, private val dataBaseManager: DataBaseManager, private val preferencesManager : PreferencesManager, private val isSession: Boolean, private val session: CurrentSession) : SaveLoadVP.Presenter {
    /**
     * Folder whose contents are shown; null stands for the top level, and every query maps it to
     * parent id 0.
     */
    private var currentFolder: DBFolder? = null
    private val adId = INTERSTITIAL_ID
    /**
     * Set only when the load callback succeeds; it stays null after a failure or while loading,
     * and onResult checks it before showing anything.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Starts loading one interstitial as soon as the presenter is built, so it may be ready by the
     * time a predefined range is loaded.
     */
    init {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(mView.activity, adId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    /**
     * After the first reload, the save panel is hidden when the starting range has zero hands; at
     * start currentFolder is null, so this matches the check reloadItems makes.
     */
    override fun start() {
        reloadItems()
        startingRange?.let { mView.hideSaveContainer(startingRange.hands.cardinality() == 0) }
    }

    /**
     * A BehaviorSubject replays its latest value, so a view that subscribes after a reload still
     * receives the current contents.
     */
    private val listSubject: BehaviorSubject<List<SaveLoadItemState>> = BehaviorSubject.create()
    /**
     * Breadcrumb from the top level down to currentFolder; an empty list means the top level.
     */
    private val pathSubject: BehaviorSubject<List<DBFolder>> = BehaviorSubject.create()
    /**
     * Last list pushed to listSubject.
     */
    private var currentList : List<SaveLoadItemState> = listOf()

    /**
     * Holds the database subscriptions; stop clears them, so a query still in flight no longer
     * delivers its result.
     */
    private val disposables = CompositeDisposable()

    override fun stop() {
        disposables.clear()
    }

    /**
     * Re-queries the current folder and republishes the list and the path; every mutation and
     * navigation step ends here.
     */
    private fun reloadItems() {
        // The save panel is hidden when there is nothing to save (a range with 0 hands) or when
        // the current folder is predefined, so saving is not offered inside predefined folders.
        startingRange?.let { range -> mView.hideSaveContainer(range.hands.cardinality() == 0 || currentFolder?.isPredefined == true) }
        // Parent id 0 queries the top level; each returned item is mapped one to one into a view
        // state.
        val single = dataBaseManager.getItems((currentFolder?.id ?: 0), isSession)
                .map { items -> items.map { item ->  createViewState(item) }.toList()}
                .subscribeOn(Schedulers.io())

        // The query runs on the io scheduler and nothing switches back, so updating currentList,
        // emitting to listSubject and refreshPath all run on that background thread.
        single.subscribe { items ->
            currentList = items
            listSubject.onNext(currentList)
            refreshPath()

        }.addTo(disposables)
    }

    /**
     * Picks the view state by runtime type: DBRange and DBSession get their own states, and any
     * other DBItem is treated as a folder. Each lambda captures the item, so a later tap acts on
     * the record as it was when listed.
     */
    private fun createViewState(item: DBItem): SaveLoadItemState = when (item) {
        is DBRange -> RangeViewState(id = item.id, name = item.name, percent = item.percent, isPredefined = item.isPredefined,
                onClick = { onClickRange(item) }, onDelete = { onDeleteRange(item) }, onRename = { onRename(item) })
        is DBSession -> SessionViewState(id = item.id, name = item.name, dateTime = item.dateTime,
                onClick = { onClickSession(item) }, onDelete = { onDeleteSession(item) }, onRename = { onRename(item) })
        else -> FolderViewState(id = item.id, name = item.name, isPredefined = item.isPredefined,
                onClick = { onClickFolder((item as DBFolder)) }, onDelete = { onDeleteFolder((item as DBFolder)) }, onRename = { onRename(item) })
    }

    /**
     * Deletes at once and reloads; unlike range and folder deletion, the snackbar offers no undo.
     */
    private fun onDeleteSession(item: DBSession) {
        mView.activity.logFirebaseEvent("delete_session")
        dataBaseManager.deleteSession(item.id)
        reloadItems()
        // contentView may be null; the deletion still happens, but no message is shown.
        val view = mView.activity.contentView
        if (view != null) {
            val snackbar = Snackbar.make(view, view.resources.getString(R.string.session_deleted), Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
            (snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            snackbar.show()
        }

    }

    /**
     * Opens the session preview and acts on its result code: a delete result reuses
     * onDeleteSession, a loaded result closes this screen with RESULT_CODE_SESSION_LOADED, and any
     * other code leaves the screen as it is.
     */
    private fun onClickSession(item: DBSession) {
        mView.activity.navigate(SessionPreviewActivityEntry(item.id, null, item.name)){ resultCode, _ ->
            if (resultCode == SessionPreviewActivity.RESULT_DELETE_SESSION) {
                onDeleteSession(item)
            } else if (resultCode == SessionPreviewActivity.RESULT_LOADED_SESSION) {
                mView.activity.finishWithResult(null, SaveLoadActivity.RESULT_CODE_SESSION_LOADED)
            }
        }
    }

    /**
     * Title resource by item type: folder, session, or range for anything else.
     */
    private fun onRename(item: DBItem) {
        val titleResInt = when  {
            (item is DBFolder) -> R.string.rename_folder
            (item is DBSession) -> R.string.rename_session
            else -> R.string.rename_range
        }
        val input = EditText(mView.activity)
        input.setText(item.name)
        input.maxLines = 1
        // LengthFilter stops input beyond 40 characters instead of reporting an error.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        // The EditText is wrapped in a FrameLayout so its offset_medium side margins take effect
        // inside the dialog.
        val container = FrameLayout(mView.activity)
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = mView.activity.resources.getDimensionPixelSize(R.dimen.offset_medium)
        params.rightMargin = mView.activity.resources.getDimensionPixelSize(R.dimen.offset_medium)
        container.addView(input, params)

        AlertDialog.Builder(mView.activity)
                .setTitle(titleResInt)
                .setView(container)
                .setPositiveButton("Yes") { _, _ ->
                    val str = input.text?.toString()
                    // An empty name shows a snackbar and leaves the item unchanged; ranges get the
                    // range message and every other kind gets the folder message. A non-empty name
                    // goes straight to renameItem without a duplicate-name check.
                    if (str != null) {
                        if (str.isEmpty()) {
                            val err = when(item){
                                is DBRange -> R.string.range_name_cant_be_empty
                                else -> R.string.folder_name_cant_be_empty
                            }
                            Snackbar.make(mView.activity.findViewById(android.R.id.content), err, Snackbar.LENGTH_SHORT).show()
                        } else {
                            renameItem(item, str)
                        }
                    }
                }
                .show()
    }

    /**
     * Dispatches on type: a range is updated while keeping its range string and hand count, a
     * folder goes through updateFolder and a session through renameSession; the list is then
     * reloaded.
     */
    private fun renameItem(item: DBItem, name: String) {
        val isFolder = item is DBFolder
        // The event is named rename_folder for folders and rename_range for every other kind.
        mView.activity.logFirebaseEvent("rename_${if (isFolder) "folder" else "range"}")
        when(item) {
          is DBRange ->  dataBaseManager.updateRange(item.id, item.rangeString, item.handsNumber, name)
          else -> if (isFolder) dataBaseManager.updateFolder(item.id, name)
          else (item as? DBSession)?.let { dataBaseManager.renameSession(it.id, name) }
        }
        reloadItems()
    }

    /**
     * Deletes the folder, reloads, and then offers undo.
     */
    private fun onDeleteFolder(item: DBFolder) {
        mView.activity.logFirebaseEvent("delete_folder")
        dataBaseManager.deleteFolder(item.id)
        reloadItems()
        val view = mView.activity.contentView
        if (view != null) {
            val snackbar = Snackbar.make(view, view.resources.getString(R.string.folder_deleted), Snackbar.LENGTH_LONG)
            // Undo puts the folder back from the captured item's id, name and parent, under the
            // current isSession flag, and reloads.
            snackbar.action(R.string.undo) { _ ->
                        dataBaseManager.putFolder(item.id, item.name, item.parent, isSession)
                        reloadItems()
                    }
            snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
            (snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            snackbar.show()
        }
    }

    /**
     * Entering a folder only changes currentFolder; reloadItems then recomputes both the list and
     * the path from it.
     */
    private fun onClickFolder(item: DBFolder) {
        currentFolder = item
        reloadItems()
    }

    /**
     * Same delete, reload and undo pattern as folders, but for a range.
     */
    private fun onDeleteRange(item: DBRange) {
        mView.activity.logFirebaseEvent("delete_range")
        dataBaseManager.deleteRange(item.id)
        reloadItems()
        val view = mView.activity.contentView
        if (view != null) {
            val snackbar = Snackbar.make(view, view.resources.getString(R.string.range_deleted), Snackbar.LENGTH_LONG)
            // Undo puts the range back with its old id, name, range string, parent and hand count.
            snackbar.action(R.string.undo) { _ ->
                        dataBaseManager.putRange(item.id, item.name, item.rangeString, item.parent, item.handsNumber)
                        reloadItems()
                    }
            snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
            (snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            snackbar.show()
        }

    }

    /**
     * Remembers the range for onResult and asks the user to confirm in AcceptLoadRangeActivity,
     * passing the range, its name and its formatted percent as extras.
     */
    private fun onClickRange(item: DBRange) {
        rangeRequestedForLoad = item
        val bundle = Bundle()
        bundle.putParcelable("arg.range", item.range)
        bundle.putString("arg.range.name", item.name)
        bundle.putString("arg.range.percent", item.percent.toPercentString())
        val mActivity = mView.activity
        val intent = Intent(mActivity, AcceptLoadRangeActivity::class.java)
        intent.putExtras(bundle)
        // The answer arrives in the activity's result callback, which must pass it to onResult;
        // REQUEST_LOAD_ACCEPT identifies it there.
        mActivity.startActivityForResult(intent, REQUEST_LOAD_ACCEPT)
    }

    /**
     * Written on each range click and read only by onResult; a later click replaces it.
     */
    private var rangeRequestedForLoad: DBRange? = null

    companion object {
        /**
         * Ad unit id that init loads through adId.
         */
        const val INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000"
        const val INTERSTITIAL_ID_TEST = "ca-app-pub-3940256099942544/1033173712"
        /**
         * Request code that links the confirmation activity's result to onResult.
         */
        const val REQUEST_LOAD_ACCEPT = 1
    }

    /**
     * Returned as an Observable, so the view only sees the read side of the subject.
     */
    override fun observeList(): Observable<List<SaveLoadItemState>> = listSubject

    override fun observePath(): Observable<List<DBFolder>> = pathSubject

    /**
     * Opens the name dialog empty; the private overload prefills it, which the Rename action of
     * the exists snackbar uses to reopen the dialog with the rejected name.
     */
    override fun addFolder() {
        addFolder("")
    }

    /**
     * Builds the same one-line, 40-character dialog as onRename, titled enter_name.
     */
    private fun addFolder(withStartingString: String) {
        val input = EditText(mView.activity)
        input.setText(withStartingString)
        input.maxLines = 1
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        val container = FrameLayout(mView.activity)
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = mView.activity.resources.getDimensionPixelSize(R.dimen.offset_medium)
        params.rightMargin = mView.activity.resources.getDimensionPixelSize(R.dimen.offset_medium)
        container.addView(input, params)

        AlertDialog.Builder(mView.activity)
                .setTitle(R.string.enter_name)
                .setView(container)
                .setPositiveButton("Yes") { _, _ ->
                    val str = input.text?.toString()
                    if (str != null) {
                        // An empty name creates nothing and only shows a message.
                        if (str.isEmpty()) {
                            Snackbar.make(mView.activity.findViewById(android.R.id.content), R.string.folder_name_cant_be_empty, Snackbar.LENGTH_SHORT).show()
                        } else {
                            saveFolder(str)
                        }
                    }
                }
                .show()
    }

    /**
     * A name that already exists among folders of the same kind in the current folder is rejected
     * with a Rename action that reopens the dialog. Otherwise the folder is created under
     * currentFolder (0 for the top level) and the list reloads. Direct callers bypass the
     * empty-name check done by the dialog.
     */
    override fun saveFolder(name: String) {
        if (dataBaseManager.checkIfFolderExists(name, (currentFolder?.id ?: 0), isSession)) {
            val view = mView.activity.contentView
            if (view != null) {
                val snackbar = Snackbar.make(view, view.resources.getString(R.string.save_load_folder_exists), Snackbar.LENGTH_LONG)
                snackbar.action(R.string.rename) { _ -> addFolder(name) }
                snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                (snackbar.view.findViewById<View>(R.id.snackbar_text)
                        as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                snackbar.show()
            }
        } else {
            dataBaseManager.putFolder(name = name, parent = (currentFolder?.id ?: 0), isSession = isSession)
            reloadItems()
        }
    }

    /**
     * An empty name shows a message that depends on the mode; otherwise the call goes to saveRange
     * or saveSession according to isSession.
     */
    override fun save(name: String) {
        if (name.isEmpty()) {
            val view = mView.activity.contentView
            if (view != null) {
                val messageId = if (isSession) R.string.session_name_cant_be_empty else R.string.range_name_cant_be_empty
                val snackbar = Snackbar.make(view, view.resources.getString(messageId), Snackbar.LENGTH_LONG)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                (snackbar.view.findViewById<View>(R.id.snackbar_text)
                        as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                snackbar.show()
            }
        } else {
            if (!isSession) {
                saveRange(name)
            } else {
                saveSession(name)
            }
        }
    }

    /**
     * checkIfSessionExists returns the id of a same-named session in the folder, or -1 when there
     * is none.
     */
    private fun saveSession(name: String) {
        val sessionWithSameNameId = dataBaseManager.checkIfSessionExists(name, (currentFolder?.id ?: 0))
        if (sessionWithSameNameId != -1) {
            val view = mView.activity.contentView
            if (view != null) {
                val snackbar = Snackbar.make(view, view.resources.getString(R.string.save_load_range_exists), Snackbar.LENGTH_LONG)
                // Override deletes the old session first, then saves the current one under the
                // same name and closes the screen with RESULT_CODE_SESSION_SAVED.
                snackbar.action(R.string.override) { _ ->
                            dataBaseManager.deleteSession(sessionWithSameNameId)
                            dataBaseManager.saveSession(session, name, currentFolder?.id ?: 0)
                            mView.activity.finishWithResult(null,SaveLoadActivity.RESULT_CODE_SESSION_SAVED)
                            mView.activity.logFirebaseEvent("save_session")
                        }
                snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                (snackbar.view.findViewById<View>(R.id.snackbar_text)
                        as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                snackbar.show()
            }
        } else {
            // With no name clash, the session is saved and the screen closes immediately.
            dataBaseManager.saveSession(session, name, currentFolder?.id ?: 0)
            mView.activity.finishWithResult(null, SaveLoadActivity.RESULT_CODE_SESSION_SAVED)
            mView.activity.logFirebaseEvent("save_session")
        }
    }

    /**
     * Does nothing when startingRange is null. A same-named range (id other than -1) can be
     * overwritten in place with updateRange, which keeps its id; otherwise a new range is put.
     * Both paths finish with RESULT_CODE_RANGE_SAVED.
     */
    private fun saveRange(name: String) {
        if (startingRange != null) {
            val rangeWithTheSameNameId = dataBaseManager.checkIfRangeExists(name, (currentFolder?.id ?: 0))
            if (rangeWithTheSameNameId != -1) {
                val view = mView.activity.contentView
                if (view != null) {
                    val snackbar = Snackbar.make(view, view.resources.getString(R.string.save_load_range_exists), Snackbar.LENGTH_LONG)
                    snackbar.action(R.string.override) { _ ->
                                dataBaseManager.updateRange(rangeWithTheSameNameId, startingRange.toDBRangeString(), startingRange.hands.cardinality())
                                mView.activity.finishWithResult(null, SaveLoadActivity.RESULT_CODE_RANGE_SAVED)
                                mView.activity.logFirebaseEvent("save_range")
                            }
                    snackbar.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
                    (snackbar.view.findViewById<View>(R.id.snackbar_text)
                            as TextView?)?.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                    snackbar.show()
                }
            } else {
                // count is the cardinality of hands; a range with 12 hands set saves count 12.
                dataBaseManager.putRange(name = name, range =  startingRange.toDBRangeString(), parent = (currentFolder?.id ?: 0), count = startingRange.hands.cardinality())
                mView.activity.finishWithResult(null, SaveLoadActivity.RESULT_CODE_RANGE_SAVED)
                mView.activity.logFirebaseEvent("save_range")
            }
        }
    }


    /**
     * At the top level, back closes the screen with RESULT_CANCELED. Inside a folder, it moves to
     * the folder returned by findUpFolder; if that is null, currentFolder becomes null, which is
     * the top level.
     */
    override fun back() {
        if ((currentFolder?.id ?: 0) == 0) {
            val intent = Intent()
            mView.activity.setResult(Activity.RESULT_CANCELED, intent)
            mView.activity.finish()
        } else {
            currentFolder = dataBaseManager.findUpFolder(currentFolder?.id ?: 0)
            reloadItems()
        }
    }

    /**
     * Builds the breadcrumb by walking up from the current folder and inserting each ancestor at
     * the front. Example: if findUpFolder(7) returns folder 3 and findUpFolder(3) returns null,
     * then starting from folder 7 the path is [3, 7].
     */
    private fun refreshPath() {
        if ((currentFolder?.id ?: 0) == 0) {
            pathSubject.onNext(listOf())
            return
        }
        val pathList = ArrayList<DBFolder>()
        // Re-reads the current folder from the database, so the crumb shows the stored name; if it
        // is missing, it is left out, but its ancestors are still walked.
        val folder: DBFolder? = dataBaseManager.getFolder(currentFolder?.id ?: 0)
        folder?.let { pathList.add(it) }
        // Walk up the folder tree, putting each ancestor in front
        var parentId = currentFolder?.id ?: 0
        // The walk stops when findUpFolder returns null or returns a folder with id 0.
        while (parentId != 0) {
            val nextFolder = dataBaseManager.findUpFolder(parentId)
            if (nextFolder != null) {
                pathList.add(0,nextFolder)
                parentId = nextFolder.id
            } else {
                parentId = 0
            }
        }
        pathSubject.onNext(pathList)
    }

    /**
     * Passing null selects the top level.
     */
    override fun selectFolder(folderToSelect: DBFolder?) {
        currentFolder = folderToSelect
        this.reloadItems()
    }

    /**
     * Only a confirmed load from the accept activity is handled; any other request or a canceled
     * result is ignored, and the screen stays open. The result bundle carries the remembered range
     * under result.range.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            (requestCode == REQUEST_LOAD_ACCEPT && resultCode == Activity.RESULT_OK) -> {
                (rangeRequestedForLoad)?.let { rangeRequestedForLoad ->
                    val bundle = Bundle()
                    bundle.putParcelable("result.range", rangeRequestedForLoad.range)
                    mView.activity.finishWithResult(bundle, SaveLoadActivity.RESULT_CODE_LOADED)
                    mView.activity.logFirebaseEvent("load_range", listOf("isPredefined" to rangeRequestedForLoad.isPredefined))
                    // Ads are considered only for predefined ranges. A loaded ad is shown only
                    // when pro status is off; in every other case an event is logged instead.
                    // Showing happens after finishWithResult has already been called.
                    if (rangeRequestedForLoad.isPredefined) {
                        if (mInterstitialAd != null) {
                            if (preferencesManager.getProStatus().isProOn) {
                                mView.activity.logFirebaseEvent("load_predefined_pro_mode")
                            } else {
                                mView.activity.logFirebaseEvent("interstitial_show", listOf("source" to "load_range"))
                                mInterstitialAd?.show(mView.activity)
                            }
                        } else {
                            mView.activity.logFirebaseEvent("interstitial_not_loaded", listOf("source" to "load_range"))
                        }
                    }
                }
            }
            else -> Unit
        }
    }


}
