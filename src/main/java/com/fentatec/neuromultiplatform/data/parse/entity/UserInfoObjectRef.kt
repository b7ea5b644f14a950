/*
 * Serializable reference that carries only an objectId string.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class UserInfoObjectRef(val objectId: String)
