/*
 * Stores a preset id as the selected one by passing it to local preset storage, which Koin
 * supplies when the use case is built.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.selected_preset

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetSelectedPresetIdUseCase
: KoinComponent {
	private val presetLocalStorage: PresetLocalStorage = get()

	@NativeCoroutines
	fun execute(presetId: String) {
		// The id is passed on as given, without any check, and nothing is returned to the caller.
		presetLocalStorage.setSelectedPresetId(presetId)
	}
}
