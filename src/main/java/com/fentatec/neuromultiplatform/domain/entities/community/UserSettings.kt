/*
 * Holds per-user preferences; extended precision stays off unless a caller passes true.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

data class UserSettings(
    val extendedPrecision: Boolean = false
)
