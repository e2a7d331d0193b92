/*
 * Wraps a possibly null value in a holder object that is itself never null.
 */
package eu.lordarix.holdemlabtwo.util

class Nullable<T>( val value: T?)
