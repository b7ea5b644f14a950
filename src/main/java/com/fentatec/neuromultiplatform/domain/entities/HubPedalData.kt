/*
 * Var fields feed the generated equals and hashCode, so mutating one changes equality; data is
 * replaced as a whole.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList

data class HubPedalData (
    val productId: Int,
    var slotIndex: Int,
    var channel: Int,
    val fwVersion: Int,
    var engaged: Int,
    val dataSize: Int,
    val engine: String,
    var data: ImmutableList<Byte>
)
