/*
 * Describes one named, indexed control whose defaultCcIndex may be null.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class MidiMapControl(val name: String, val index: Int, val defaultCcIndex: Int?)
