/*
 * Holds the same fields as EditorPage but with NewEditorElement content, and implements
 * DrawableEditorElement through its id; enabled defaults to true and color to null.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import kotlinx.collections.immutable.ImmutableList

data class NewEditorPage(
    override val id: String,
    val title: String,
    val content: ImmutableList<NewEditorElement>,
    val enabled: Boolean = true,
    val color: String? = null
) : DrawableEditorElement
