/*
 * Boot-mode settings where every field defaults to null, so any may be absent.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

data class BootModeInfo(val isBootModeDisabled: Boolean? = null, val firstParam: BootModeParam? = null, val secondParam: BootModeParam? = null)
