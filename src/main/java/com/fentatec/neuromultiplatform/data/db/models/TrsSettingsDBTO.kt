/*
 * Stores the TRS phase invert, channel invert and volume settings as a Realm embedded object,
 * saved inside a parent object.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.EmbeddedRealmObject

class TrsSettingsDBTO: EmbeddedRealmObject {
	public var phaseInvert: Boolean = false
	public var channelInvert: Boolean = false
	public var volume: Float = 0f
}
