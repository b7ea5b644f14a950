/*
 * Keeps the current preset filters for the community and library lists as two independent state
 * flows. Each setter replaces its whole filter, and collectors of the matching exposed flow
 * receive the new value. The community filter starts sorted by date; the library filter starts
 * from PresetFilter's defaults.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class FilterRepoImpl : FilterRepo {
    private val _communityPresetFilter = MutableStateFlow(PresetFilter(PresetFilter.SortType.DATE))
    private val communityPresetFilterFlow: StateFlow<PresetFilter> = _communityPresetFilter.asStateFlow()
    /**
     * Exposed as a plain Flow over a read-only StateFlow, so it can only change through the
     * setters.
     */
    override val communityPresetFilter: Flow<PresetFilter> = communityPresetFilterFlow

    private val _libraryPresetFilter = MutableStateFlow(PresetFilter())
    private val libraryPresetFilterFlow: StateFlow<PresetFilter> = _libraryPresetFilter.asStateFlow()
    override val libraryPresetFilter: Flow<PresetFilter> = libraryPresetFilterFlow


    override fun setCommunityPresetFilter(presetFilter: PresetFilter) {
        // StateFlow emits nothing when the new filter equals the current one.
        _communityPresetFilter.update { presetFilter }
    }

    override fun setLibraryPresetFilter(presetFilter: PresetFilter) {
        _libraryPresetFilter.update { presetFilter }
    }
}
