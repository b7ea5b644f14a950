package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Missing fields with defaults decode as empty or 0; a missing userInfoObject fails decoding.
 */
@Serializable
data class ParseUserResponseWithInfo(
    val objectId: String,
    val username: String,
    val email: String = "",
    val sessionToken: String = "",
    val userInfoObject: ParseUserInfoObjectResponse,
    val presetsFolderTimestamp: Long = 0,
    val presetTimestamp: Long = 0,
    val pedalTimestamp: Long = 0,
)
