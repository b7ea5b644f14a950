/*
 * Describes one pedal parameter: its id, min and max values, default, and optional send settings.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

data class PedalParameterDescription(

    val id: String,
    val minValue: Long,
    val maxValue: Long,
    val defaultValue: Long,
    var parametricSend: ParametricSendInfo? = null,
    val sendAll: SendAllInfo? = null
)
