/*
 * Bit index and size of a value; byte order defaults to big-endian and can be changed.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

data class SendAllInfo(
    val bitIndex: Int,
    val bitSize: Int,
    var byteEndianInParam: EndianType = EndianType.BIG
)
