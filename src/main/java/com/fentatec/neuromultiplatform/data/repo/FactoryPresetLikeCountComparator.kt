/*
 * Orders presets by like count, highest first; presets with equal counts compare as equal, so the
 * sort decides their relative order.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Preset

class FactoryPresetLikeCountComparator : Comparator<Preset> {

    override fun compare(
        a: Preset,
        b: Preset
    ): Int = compareValues(b.presetStatistic.likeCount, a.presetStatistic.likeCount)
}
