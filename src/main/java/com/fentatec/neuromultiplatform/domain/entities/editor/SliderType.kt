/*
 * Three kinds of editor slider value: PERCENTAGE, VALUE and DB.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class SliderType { PERCENTAGE, VALUE, DB }
