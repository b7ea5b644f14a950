/*
 * Whether equalizer filters are combined in parallel or in series.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor.equalizer

enum class FilterConfiguration { PARALLEL, SERIES }
