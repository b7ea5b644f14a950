/*
 * Checks that FilterRepoImpl starts the community filter sorted by date. It also checks that
 * setting the library filter to sort by preset name leaves the community filter on date.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class FilterRepoImplTest {
    @Test
    fun `community starts sorted by date and the two filters are set apart`() = runBlocking {
        val repo = FilterRepoImpl()
        assertEquals(PresetFilter.SortType.DATE, repo.communityPresetFilter.first().sortType)
        val byName = PresetFilter(PresetFilter.SortType.PRESET_NAME)
        repo.setLibraryPresetFilter(byName)
        assertEquals(byName, repo.libraryPresetFilter.first())
        assertEquals(PresetFilter.SortType.DATE, repo.communityPresetFilter.first().sortType)
    }
}
