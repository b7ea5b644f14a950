/*
 * Names four filter-shape icons, PEAK through LOW_PASS, plus UNKNOWN.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class ButtonListIcon { PEAK, HIGH_SHELF, LOW_SHELF, LOW_PASS, UNKNOWN }
