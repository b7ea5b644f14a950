/*
 * Holds a page's id, title and immutable list of EditorElement<ControlValue> content; a page is
 * enabled and has no color unless given.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import kotlinx.collections.immutable.ImmutableList

data class EditorPage(
    val id: String,
    val title: String,
    val content: ImmutableList<EditorElement<ControlValue>>,
    val enabled: Boolean = true,
    val color: String? = null
)
