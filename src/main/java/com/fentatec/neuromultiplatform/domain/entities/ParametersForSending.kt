/*
 * Pairs a number with a send type; sendAllParameters defaults to null.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class ParametersForSending(
    val number: Int,
    val sendType: SendType,
    val sendAllParameters: SendAllParameters? = null,
)
