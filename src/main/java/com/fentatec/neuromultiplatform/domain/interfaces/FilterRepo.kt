/*
 * Holds separate preset filters for the community and library views, each exposed as a Flow with
 * its own setter.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import kotlinx.coroutines.flow.Flow

interface FilterRepo {
    val communityPresetFilter: Flow<PresetFilter>
    val libraryPresetFilter: Flow<PresetFilter>
    fun setCommunityPresetFilter(presetFilter: PresetFilter)
    fun setLibraryPresetFilter(presetFilter: PresetFilter)
}
