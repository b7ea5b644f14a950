/*
 * Immutable pair of integer offsets with data-class equality and copy.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

data class FirmwareVersionOffset(val first: Int, val second: Int)
