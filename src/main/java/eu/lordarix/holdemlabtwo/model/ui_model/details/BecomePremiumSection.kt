/*
 * Details section with a title, message, primary action and an optional, nullable secondary
 * action.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class BecomePremiumSection(
        val title: String,
        val message: String,
        val primaryAcionTitle: String,
        val primaryAction: () -> Unit,
        val secondaryAction: (() -> Unit)?
): DetailsSection
