/*
 * Displays an equity matrix passed in through the launching intent. onCreate inflates the layout,
 * takes the range view out of its scrollable container and gives it the parcelable read lazily
 * from the extras. The toolbar's home item behaves like the back button.
 */
package eu.lordarix.holdemlabtwo.ui.equity_matrix

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrix
import eu.lordarix.holdemlabtwo.ui.widget.EquityMatrixRangeView
import eu.lordarix.holdemlabtwo.ui.widget.ScrollableRangeView
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent

class EquityMatrixActivity : AppCompatActivity() {

    companion object {
        const val PARAM_EQUITY_MATRIX = "param.equity.matrix"
    }

    private lateinit var equityMatrixView: EquityMatrixRangeView

    /**
     * Read on first access in onCreate. A missing extra, or an extra of another type, gives null,
     * and that null is passed to the view unchanged.
     */
    private val equityMatrix: EquityMatrix? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(PARAM_EQUITY_MATRIX, EquityMatrix::class.java)
        } else {
            intent.getParcelableExtra(PARAM_EQUITY_MATRIX) as? EquityMatrix
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_equity_matrix)
        logFirebaseEvent("z_equity_matrix")
        title = getString(R.string.title_equity_matrix)

        // The container's scalableView must be an EquityMatrixRangeView, otherwise this cast
        // throws.
        equityMatrixView = findViewById<ScrollableRangeView>(R.id.lEquityMatrixScrollableRangeView)
            .scalableView as EquityMatrixRangeView
        equityMatrixView.equityMatrix = equityMatrix
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
