/*
 * Pairs a list entry's text with an optional ButtonListIcon, which is absent by default.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class ButtonListItem (val text: String, val icon: ButtonListIcon? = null)
