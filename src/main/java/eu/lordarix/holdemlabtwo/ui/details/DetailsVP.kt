/*
 * Contract between the details screen and its presenter: the view saves the session, exposes its
 * activity and scrolls, while the presenter publishes section lists.
 */
package eu.lordarix.holdemlabtwo.ui.details

import android.content.Intent
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import io.reactivex.Observable
import pl.zenreno.navigation.NavigatorActivity

interface DetailsVP {

    interface View {

        fun saveSession()

        fun activity(): NavigatorActivity

        fun scrollToBottom()
    }

    interface Presenter {

        fun observeSectionsChange(): Observable<List<DetailsSection>>

        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun onChangeTab(streetId: Int)

        /**
         * DetailsActivity calls start in onResume and stop in onPause.
         */
        fun start()

        fun stop()
    }
}
