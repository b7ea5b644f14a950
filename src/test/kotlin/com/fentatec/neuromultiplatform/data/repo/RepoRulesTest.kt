/*
 * Builds one minimal PedalType, pedals that differ only by id, and a template Preset whose id and
 * like count are swapped for each case. These feed NotAddedPedalFinder and the four preset
 * comparators.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.entity.toPedalInfo
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.PresetStatistic
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import kotlinx.collections.immutable.persistentListOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** NotAddedPedalFinder and the preset comparators: like counts first, liked presets by index. */
class RepoRulesTest {
    /**
     * Every field is empty, zero or false. Only pedal ids, preset ids and like counts feed the
     * assertions.
     */
    private val type = PedalType("t", "T", "T", 0, false, "", "", "", "", 1,
        availableConnectionTypes = persistentListOf(), presetSlotsAmount = 1,
        defaultPresetSlotsName = persistentListOf(), json = null)

    /**
     * Every pedal built here is Connected, so the finder's choice depends only on which pedals
     * count as already added.
     */
    private fun pedal(id: String) =
        Pedal(id, null, null, id, "", type, Pedal.ConnectionState.Connected, firmwareVersion = null, serialNumber = null)

    private val preset = Preset("", "", null, type.toPedalInfo(),
        User("", null, null, "", "", CommunityImage.UrlAvatar(null), null,
            UserInfo("", persistentListOf(), null, null, null, null, null, null, null, null, false, false),
            AnalyticsOverview(0, 0, 0, 0), 0, persistentListOf(), persistentListOf(), persistentListOf(), false, 0, 0, 0),
        "", "", true, 0, "", 0, PresetStatistic(0, 0, 0, 0, 0), false, null, null, persistentListOf(),
        0, 0, "", 0, null, "", false, false, null, null, null)

    /**
     * likes goes into PresetStatistic's first value, the one the like-count comparators sort on.
     */
    private fun preset(id: String, likes: Int = 0) = preset.copy(id = id, presetStatistic = PresetStatistic(likes, 0, 0, 0, 0))

    @Test
    fun `finder gives the first connected pedal not added, or null`() {
        val a = pedal("a")
        val b = pedal("b")
        val finder = NotAddedPedalFinder()
        // A fresh pedal("a") in the added list still counts as a, so b is the first pedal not
        // added. With both added, the finder gives null whatever their order.
        assertEquals(b, finder(persistentListOf(a, b), persistentListOf(pedal("a"))))
        assertNull(finder(persistentListOf(a, b), persistentListOf(b, a)))
    }

    @Test
    fun `like count comparators put more likes first`() {
        val presets = listOf(preset("few", 1), preset("many", 9), preset("some", 5))
        // All three comparators are held to one rule: 9, 5 and 1 likes sort as many, some, few.
        for (comparator in listOf(FactoryPresetLikeCountComparator(), CurrentUserLikeCountComparator(), PublishedPresetLikeCountComparator()))
            assertEquals(listOf("many", "some", "few"), presets.sortedWith(comparator).map { it.id })
    }

    @Test
    fun `liked presets sort by descending index, unknown ones first`() {
        // Indices sort descending, so second (1) comes before first (0). unknown, absent from the
        // map, goes ahead of both.
        val sorted = listOf(preset("first"), preset("unknown"), preset("second"))
            .sortedWith(LikedPresetIndexComparator(mapOf("first" to 0, "second" to 1)))
        assertEquals(listOf("unknown", "second", "first"), sorted.map { it.id })
    }
}
