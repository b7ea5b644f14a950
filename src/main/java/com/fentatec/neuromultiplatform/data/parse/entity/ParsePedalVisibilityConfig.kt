/*
 * Holds one product's pedal visibility record as decoded from the Parse backend, and maps it to
 * the domain PedalVisibilityConfig.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParsePedalVisibilityConfig(
    @SerialName("objectId")val id:String,
    val productId:Int,
    val isVisible: Boolean? = false,
    val isDevelopment: Boolean?=null,
    val minMobileAppVersion:String? = null,
    val minDesktopAppVersion:String? = null,
)

/**
 * The objectId is dropped, and the other fields pass through by position, so null values carry
 * over unchanged.
 */
fun ParsePedalVisibilityConfig.toEntity() = com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig(
    productId, isVisible, isDevelopment, minMobileAppVersion, minDesktopAppVersion
)
