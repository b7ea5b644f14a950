/*
 * Orders presets by like count, highest first, because b's count is passed to compareValues ahead
 * of a's.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Preset

class PublishedPresetLikeCountComparator : Comparator<Preset> {

    override fun compare(
        a: Preset,
        b: Preset
    ): Int = compareValues(b.presetStatistic.likeCount, a.presetStatistic.likeCount)
}
