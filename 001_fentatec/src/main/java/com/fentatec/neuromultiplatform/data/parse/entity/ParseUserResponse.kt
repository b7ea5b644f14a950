package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/** Full user response from Parse. */
@Serializable
data class ParseUserResponse(
    val objectId: String,
    val username: String,
    val email: String = "",
    val sessionToken: String = "",
    val userInfoObject: UserInfoObjectRef,
    val presetsFolderTimestamp: Long = 0,
    val presetTimestamp: Long = 0,
    val pedalTimestamp: Long = 0,
)
