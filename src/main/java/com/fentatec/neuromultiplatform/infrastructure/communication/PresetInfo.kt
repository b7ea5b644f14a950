/*
 * Bundles a preset's optional name, its raw name bytes, its data and its version.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

class PresetInfo(
    val name: String?,
    val nameData: ByteArray,
    val data: ByteArray,
    val presetVersion: Int
)
