/*
 * Serializable wrapper that nests AnonymousAuthData under an authData key when serialized.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseAnonymousCredentials(val authData: AnonymousAuthData)
