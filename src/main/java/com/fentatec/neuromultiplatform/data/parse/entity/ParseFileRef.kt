/*
 * Serializable file reference that holds only the file's URL.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseFileRef constructor(val url: String)
