/*
 * Wraps anonymous details so they serialize nested under an "anonymous" key.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class AnonymousAuthData(val anonymous: AnonymousDetails)
