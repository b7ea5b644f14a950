/*
 * Orders pedal records so that the most recently updated one comes first.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import java.util.Comparator
import kotlin.comparisons.compareValues

class PedalsByUpdatedDescComparator : Comparator<PedalDBTO> {
    /**
     * Passing b before a reverses the natural order, e.g. timestamps 5 and 9 give a positive
     * result, placing 9 first.
     */
    override fun compare(a: PedalDBTO, b: PedalDBTO): Int =
        compareValues(b.updatedTimestamp, a.updatedTimestamp)
}
