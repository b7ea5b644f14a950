/*
 * Tests whether a pedal type's id exactly equals the given id, using case-sensitive string
 * equality.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.domain.entities.PedalType

internal fun pedalTypeIdMatches(pedalType: PedalType, pedalTypeId: String): Boolean {
    return pedalType.id == pedalTypeId
}
