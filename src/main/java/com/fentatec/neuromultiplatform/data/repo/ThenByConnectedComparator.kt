/*
 * Adds a tie-breaker to another pedal comparator.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import java.util.Comparator
import kotlin.comparisons.compareValues

class ThenByConnectedComparator(
    private val previous: Comparator<PedalDBTO>,
) : Comparator<PedalDBTO> {
    /**
     * The connected field, in ascending natural order, decides only when previous returns 0.
     */
    override fun compare(a: PedalDBTO, b: PedalDBTO): Int = previous.compare(a, b).takeIf { it != 0 } ?: compareValues(a.connected, b.connected)
}
