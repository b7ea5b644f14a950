/*
 * Serializable record pairing a public key string with an isX86 flag.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Input lacking isX86 decodes with it false.
 */
@Serializable
internal data class ParseDSPPublicKey(
    val publicKey: String,

    val isX86: Boolean = false
)
