/*
 * Converts control values between UI numbers and raw pedal Long values. Pedal-to-UI conversion
 * tries a range table, then an exact bimap lookup, then the nearest bimap entry, and falls back to
 * a ConversionFormula only when no bimap exists. UI-to-pedal conversion uses the bimap when
 * present, otherwise the formula.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.domain.entities.editor.ConversionFormula
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.infrastructure.bimap.BiMap
import com.fentatec.neuromultiplatform.infrastructure.bimap.BiMapImpl

/**
 * Each DTO entry becomes one uiValue-to-pedalValue pair, put in list order.
 */
fun <T : Number> List<ValueMapDto<T>>.toValueMap(): BiMap<T, Long> =
    BiMapImpl<T, Long>().apply {
        this@toValueMap.forEach { put(it.uiValue, it.pedalValue) }
    }

fun <T> BiMap<T, Long>.getUiValue(pedalValue: Long): T? = getKey(pedalValue)
/**
 * Picks the key whose pedal value has the smallest absolute difference, e.g. pedal 70 against 0,
 * 64, 127 picks 64's key; ties keep the first key found. An empty map gives null, and log receives
 * pedalValue on every call.
 */
fun <T> BiMap<T, Long>.getClosestUiValue(pedalValue: Long, log: ((Long) -> Unit)? = null): T? {
    return keys.minByOrNull { key ->
        getValue(key)?.let { kotlin.math.abs(it - pedalValue) } ?: Long.MAX_VALUE
    }.also {
        log?.invoke(pedalValue)
    }
}

fun <T> BiMap<T, Long>.getPedalValue(uiValue: T): Long? = getValue(uiValue)

fun pedalToUiValue(
    uiToPedalValueMap: BiMap<out Number, Long>?,
    rangeValueMap: List<RangeValueMapDto<Int>>? = null,
    conversionFormula: ConversionFormula,
    uiMinValue: Double,
    uiMaxValue: Double,
    pedalValue: Long,
    sendingInfoId: String,
    log: ((Long) -> Unit)? = {}
): Number? {
    // Ranges are checked in list order with inclusive ends, so the first matching range wins.
    if (rangeValueMap != null) {
        rangeValueMap.forEach {
            // if pedalValue is inside the range, return the corresponding uiValue
            if (pedalValue in (it.range.start..it.range.end)) return it.uiValue
        }
    }
    // With a bimap the formula is never reached, even when the map is empty.
    uiToPedalValueMap?.let { map ->
        return map.getUiValue(pedalValue) ?: map.getClosestUiValue(pedalValue, log)
    }

    return conversionFormula.toUiValue(uiMinValue.toFloat(), uiMaxValue.toFloat(), pedalValue)
}

/**
 * With a bimap, a value missing from it yields null rather than a formula result.
 */
fun <T : Number> EditorElementValue.Number<T>.getPedalValue(): Long? {
    uiToPedalValueMap?.let { return it.getPedalValue(value) }
    return conversionFormula.toPedalValue(
        minValue.toFloat(),
        maxValue.toFloat(),
        value.toFloat()
    )
}

fun <T : Number> EditorElementValue.Number<T>.updateValue(pedalValue: Long, rangeValueMap: List<RangeValueMapDto<Int>>? = null): Number? =
    pedalToUiValue(
        uiToPedalValueMap,
        rangeValueMap,
        conversionFormula,
        minValue.toDouble(),
        maxValue.toDouble(),
        pedalValue,
        sendingInfoId
    )

fun EditorElementValue.Boolean.updateValue(pedalValue: Long): Boolean {
    val mappedValue = uiToPedalValueMap?.getUiValue(pedalValue)
    // A mapped value is compared with trueToPedalValue as an Int; an unmapped pedal value is true
    // only when it equals trueToPedalValue, e.g. 127 against 127.
    return mappedValue?.let { it == trueToPedalValue.toInt() } ?: (pedalValue == trueToPedalValue)
}
