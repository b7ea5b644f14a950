/*
 * Holds a memory slot index and flags that select which actions apply to it, all off by default.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

data class PedalMemoryActions(
    val slotIndex: Int = 0,
    val addToLibrary: Boolean = false,
    val export: Boolean = false,
    val rename: Boolean = false,
    val copy: Boolean = false,
    val paste: Boolean = false
)
