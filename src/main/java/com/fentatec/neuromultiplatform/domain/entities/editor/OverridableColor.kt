package com.fentatec.neuromultiplatform.domain.entities.editor

/** A control whose colour the pedal type JSON may set; null keeps the default colour. */
interface OverridableColor {
    val color: String?
}
