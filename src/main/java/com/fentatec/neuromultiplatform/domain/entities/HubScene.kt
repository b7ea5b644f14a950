/*
 * Mutable scene record: every field except fwVersion is var, so an instance can change after it is
 * created.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class HubScene(
    // Hub
    val fwVersion: Int,
    var size: Int,
    var pedals: ImmutableList<HubPedalData?>,
    // Scene
    var name: String,
    var empty: Boolean,
    // Other
    var location: Int,
    var oldEmpty: Boolean,
    var oldName: String,
    var isLocked: Boolean = false
) {
    companion object {
        /**
         * Zeros, empty name and pedal list, both empty flags true, unlocked.
         */
        fun defaultScene() = HubScene(0, 0, persistentListOf(), "", true, 0, true, "")
    }
}
