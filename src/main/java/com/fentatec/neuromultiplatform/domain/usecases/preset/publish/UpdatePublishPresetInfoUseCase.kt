/*
 * Sends a preset's changed info to the published-preset repository, which Koin resolves once.
 * Callers either take the Result as it is or hand over two callbacks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePublishPresetInfoUseCase
: KoinComponent {
	private val presetRepo: PublishedPresetRepo = get()

	@NativeCoroutines
	suspend fun execute(preset: Preset): Result<Unit> =
		presetRepo.updatePresetInfo(preset)!!

	// Callback form: it runs the plain overload first, then calls exactly one callback, onSuccess
	// on Result.Success or onError with the error entity on Result.Error.
	@NativeCoroutines
	suspend fun execute(
		preset: Preset,
		onSuccess: () -> Unit,
		onError: (ErrorEntity) -> Unit,
	): Unit = when (val result = execute(preset)) {
		is Result.Success -> onSuccess()
		is Result.Error -> onError(result.error)
	}
}
