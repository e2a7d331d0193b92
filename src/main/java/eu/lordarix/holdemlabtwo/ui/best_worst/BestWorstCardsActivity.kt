/*
 * Shows best and worst next cards for one street. The BestWorstState parcelable and the street
 * index come from the intent and are read lazily, on first use in onCreate. The title uses the
 * street name, and the state goes to BestWorstListAdapter in a four-column grid.
 */
package eu.lordarix.holdemlabtwo.ui.best_worst

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.BestWorstState
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics

class BestWorstCardsActivity : AppCompatActivity() {

    companion object {
        const val ARG_BEST_WORST_STATE = "arg.best.worst.state"
        const val ARG_STREET_ID = "arg.street.id"
    }

    /**
     * The !! throws if the caller did not put ARG_BEST_WORST_STATE; API 33 and later use the typed
     * getter, older versions cast the untyped one.
     */
    private val bestWorstState: BestWorstState by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ARG_BEST_WORST_STATE, BestWorstState::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<Parcelable>(ARG_BEST_WORST_STATE) as? BestWorstState)!!
        }
    }

    /**
     * Defaults to 0 when the extra is absent.
     */
    private val streetId: Int by lazy { intent.getIntExtra(ARG_STREET_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_best_worst_cards)
        registerAnalytics()
        logFirebaseEvent("z_best_worst")
        setTitle(
            getString(
                R.string.title_best_worst_cards,
                resources.getStringArray(R.array.street_names)[streetId + 1]
            )
        )
        findViewById<RecyclerView>(R.id.lBestWorstList).layoutManager =
            GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.lBestWorstList).adapter = BestWorstListAdapter(bestWorstState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts like Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
