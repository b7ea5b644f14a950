/*
 * Orders HubPedalIInfo entries by ascending hubPort using compareValues, so two pedals on the same
 * port compare as equal.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo

import kotlin.comparisons.compareValues

class HubPedalPortComparator : Comparator<HubPedalIInfo> {
    override fun compare(a: HubPedalIInfo, b: HubPedalIInfo): Int = compareValues(a.hubPort, b.hubPort)
}
