package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.sync.Mutex
import kotlin.time.DurationUnit
import kotlin.time.toDuration

const val AMOUNT_OF_PRESETS = 128

internal val connectionInitDelay = 1000.toDuration(DurationUnit.MILLISECONDS)

val hubMutex = Mutex()


/**
 * Keeps a device whose name holds any of the three phrases, ignoring case.
 */
internal fun List<WiredDevice>.filterPedals() =
    filter {
        it.name.contains("source audio", ignoreCase = true) ||
                it.name.contains("sourceaudio", ignoreCase = true) ||
                it.name.contains("one series", ignoreCase = true)
    }

private inline fun <E> List<E>.contains(
    condition: (E) -> Boolean
) = firstOrNull(condition) != null

fun compareMaps(
    old: Map<String, Long>,
    new: Map<String, Long>,
    purpose: String
): String {
    // Union of both key sets, so a key held by only one map shows null on the other side.
    val allKeys = old.keys + new.keys

    val differences = allKeys.mapNotNull { key ->
        val sendValue = old[key]
        val readValue = new[key]

        if (sendValue != readValue) {
            "{[$key]: $purpose=$sendValue, readBack=$readValue}"
        } else null
    }

    // For example, old {a=1} and new {a=2, b=3} give "{[a]: purpose=1, readBack=2}, {[b]:
    // purpose=null, readBack=3}".
    return if (differences.isEmpty()) {
        "Total match"
    } else {
        differences.joinToString(", ")
    }
}

// The burnt slot takes the new name; a null name leaves the slot empty.
internal fun Pedal.burnPedalUpdate(slotName: String?, slotIndex: Int): Pedal =
    copy(presetSlots = presetSlots.toPersistentList().set(slotIndex, slotName))
