package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Preset

// Orders presets by descending index; presets missing from the map count as Int.MAX_VALUE.
class LikedPresetIndexComparator(private val presetIdToIndex: Map<String, Int>) :
    Comparator<Preset> {
    override fun compare(a: Preset, b: Preset): Int {
        val indexA = presetIdToIndex[a.id] ?: Int.MAX_VALUE
        val indexB = presetIdToIndex[b.id] ?: Int.MAX_VALUE
        // Swapped arguments give descending order, so presets absent from the map sort first.
        return compareValues(indexB, indexA)
    }
}
