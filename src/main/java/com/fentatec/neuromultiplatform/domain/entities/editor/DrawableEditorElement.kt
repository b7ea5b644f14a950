/*
 * Requires implementers to expose a read-only String id; NewEditorPage supplies it through its
 * constructor.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

interface DrawableEditorElement {
    val id: String
}
