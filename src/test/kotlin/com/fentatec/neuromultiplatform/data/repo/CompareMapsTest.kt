/*
 * Checks compareMaps. Equal maps give "Total match". Otherwise each changed or one-sided key is
 * listed with both sides' values, with null for the side that lacks it.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlin.test.Test
import kotlin.test.assertEquals

class CompareMapsTest {
    @Test
    fun listsChangedAndOneSidedKeysElseTotalMatch() {
        assertEquals("Total match", compareMaps(mapOf("a" to 1L), mapOf("a" to 1L), "sent"))
        assertEquals(
            "{[a]: sent=1, readBack=2}, {[b]: sent=null, readBack=3}",
            compareMaps(mapOf("a" to 1L), mapOf("a" to 2L, "b" to 3L), "sent")
        )
    }
}
