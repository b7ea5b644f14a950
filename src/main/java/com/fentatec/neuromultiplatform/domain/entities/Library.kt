/*
 * Bundles folders, presets and a filter; the PersistentList folders return new lists on change.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList

data class Library(
    val folders: PersistentList<PresetFolder>,
    val presets: ImmutableList<Preset>,
    val presetFilter: PresetFilter
)
