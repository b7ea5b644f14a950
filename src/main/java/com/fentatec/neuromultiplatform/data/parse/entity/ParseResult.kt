package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/* Generically typed wrapper around a parse result. */
@Serializable
data class ParseResult<T>(
    val result: T,
)
