/*
 * Outcome of a firmware update: a success flag, a message, and a version that is null unless
 * supplied.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class FirmwareUpdateResponse(
    val isSucceed: Boolean,
    val message: String,
    val firmwareVersion: String? = null
)
