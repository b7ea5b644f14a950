/*
 * Distinguishes EEPROM from FLASH as the two memory kinds.
 */
package com.fentatec.neuromultiplatform.domain.entities

enum class MemoryType { EEPROM, FLASH }
