package eu.lordarix.holdemlabtwo.model.ui_model.form

import java.io.Serializable

// todo move to viewstate folder?
enum class ActionType(val actionId: Int) : Serializable {
    /**
     * Each actionId equals its declaration ordinal, 0 to 2.
     */
    CALL(0), FOLD(1), RAISE(2)
}
