/*
 * Holds optional link fields for a user; every field defaults to null, so any missing key, or an
 * empty JSON object, still decodes.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseSocialLinks(
    val website: String? = null,
    val youtube: String? = null,
    val twitter: String? = null,
    val facebook: String? = null,
    val instagram: String? = null,
    val soundcloud: String? = null,
    val tiktok: String? = null,
)
