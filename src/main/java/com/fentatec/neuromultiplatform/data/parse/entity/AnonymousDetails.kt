/*
 * Holds the one id string that AnonymousAuthData nests under "anonymous".
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class AnonymousDetails(val id: String)
