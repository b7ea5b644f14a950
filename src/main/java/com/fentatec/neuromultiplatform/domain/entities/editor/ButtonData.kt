/*
 * Pairs button text with an optional icon, borrowing the editor button control's icon type through
 * an alias.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class ButtonData (val text: String, val icon: ButtonIcon? = null)

typealias ButtonIcon = NewEditorElement.Control.Button.Icon
