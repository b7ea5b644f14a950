/*
 * Holds one product's visibility settings; isVisible defaults to false, and the other optional
 * fields default to null.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalVisibilityConfig(
    val productId: Int,
    val isVisible: Boolean? = false,
    val isDevelopment: Boolean? = null,
    val minMobileAppVersion: String? = null,
    val minDesktopAppVersion: String? = null
)
