/*
 * Serializable record linking an integer product id to a creator id, keyed by objectId.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseCreatorsPresetResponse(
    val objectId: String,
    val productID: Int,
    val creatorID: String,
) {
    companion object
}
