/*
 * Exposes the selected preset's id, read from local preset storage, as a stream of nullable
 * Strings.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.selected_preset

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSelectedPresetIdUseCase
: KoinComponent {
	private val presetLocalStorage: PresetLocalStorage = get()

	// This returns the storage's Flow itself rather than reading a value once, so collectors get
	// whatever that flow emits.
	@NativeCoroutines
	fun execute(): Flow<String?> = presetLocalStorage.selectedPresetId
}
