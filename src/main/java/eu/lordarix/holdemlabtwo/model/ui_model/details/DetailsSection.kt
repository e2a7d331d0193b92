/*
 * Marker interface with no members, implemented by the details section types.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

interface DetailsSection
