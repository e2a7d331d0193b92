/*
 * Declares the contract between the save/load screen's view and its presenter. The presenter
 * exposes the visible items and the folder path as RxJava Observables and takes the user's save,
 * folder and navigation actions. It calls back into the view to set the name field's text and to
 * show or hide the save container.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import android.content.Intent

import eu.lordarix.holdemlabtwo.model.database.DBFolder
import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SaveLoadItemState

import io.reactivex.Observable

import pl.zenreno.navigation.NavigatorActivity

interface SaveLoadVP {

    interface View{
        fun setRangeNameETText(text : String)
        /**
         * Defaults to hiding; pass false to show the container.
         */
        fun hideSaveContainer(isHidden : Boolean = true)
        val activity: NavigatorActivity
    }

    interface Presenter{
        fun start()
        fun stop()
        fun save(name : String)
        fun saveFolder(name: String)
        fun observeList() : Observable<List<SaveLoadItemState>>
        /**
         * Accepts null as well as a folder.
         */
        fun selectFolder(folderToSelect: DBFolder?)
        fun observePath() : Observable<List<DBFolder>>
        /**
         * Receives activity results with their request and result codes; the data Intent may be
         * null.
         */
        fun onResult(requestCode : Int, resultCode: Int, data : Intent?)
        fun back()
        fun addFolder()
    }
}
