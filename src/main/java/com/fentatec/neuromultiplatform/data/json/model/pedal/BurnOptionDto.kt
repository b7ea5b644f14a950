/*
 * Serializable record pairing a title string with an integer value.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class BurnOptionDto (

    val title: String,
    val value: Int
)
