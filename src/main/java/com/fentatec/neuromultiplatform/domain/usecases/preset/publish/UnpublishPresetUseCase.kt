/*
 * Withdraws a published preset by passing its id straight to the published-preset repository and
 * returning the repository's Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UnpublishPresetUseCase
: KoinComponent {
	// Koin resolves this once, when the use case is built, and every call reuses it.
	private val presetRepo: PublishedPresetRepo = get()

	suspend fun execute(presetId: String): Result<Unit> = presetRepo.unpublishPreset(presetId)!!
}
