/*
 * Pairs a byte index with an integer value, used for boot-mode settings.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

data class BootModeParam(val byteIndex: Int, val value: Int)
