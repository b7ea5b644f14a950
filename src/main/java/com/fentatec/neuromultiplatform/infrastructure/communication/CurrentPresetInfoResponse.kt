package com.fentatec.neuromultiplatform.infrastructure.communication

/**
 * Defines a response carrying the current preset info
 *
 * @property currentPresetNumber The current preset number selected
 * @property isCurrentPresetEdited True if the current preset has been edited.
 */
data class CurrentPresetInfoResponse(
	val currentPresetNumber: Int? = null,
	val isCurrentPresetEdited: Boolean? = null
)
