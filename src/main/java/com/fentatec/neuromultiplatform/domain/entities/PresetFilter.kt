/*
 * Holds the immutable settings for listing presets; every field has a default, and those defaults
 * together form baseFilter.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

data class PresetFilter(
    val sortType: SortType = SortType.DATE,
    val sortingOrderType: SortingOrderType = SortingOrderType.DESCENDING,
    val updateTime: UpdateTime = UpdateTime.ANY_TIME,
    val showCompatiblePedals: Boolean = false,
    val pedalTypes: ImmutableList<Int> = persistentListOf()
) {
    enum class SortType {
        DATE, PRESET_NAME, USER_NAME, POPULARITY
    }

    enum class SortingOrderType {
        ASCENDING, DESCENDING
    }

    enum class UpdateTime {
        LAST_WEEK, LAST_MONTH, LAST_YEAR, ANY_TIME
    }

    /**
     * Ignores this instance's values and returns the all-default filter.
     */
    fun getDefaultPresetFilter(): PresetFilter {
        return baseFilter
    }

    companion object
}

/**
 * A getter, so each read builds a new PresetFilter from the constructor defaults.
 */
val PresetFilter.Companion.baseFilter: PresetFilter get() = PresetFilter()
