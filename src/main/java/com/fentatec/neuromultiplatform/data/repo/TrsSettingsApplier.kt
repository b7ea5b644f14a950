/*
 * Takes the first emission of the repository's TRS settings use case and applies it through the
 * repository, returning early when that value is null.
 */
package com.fentatec.neuromultiplatform.data.repo

import kotlinx.coroutines.flow.first

class TrsSettingsApplier(
    private val repo: PedalRepoImpl,
) {
    suspend operator fun invoke() {
        val trsSettings =
            repo.getTrsSettingsUseCase
                .execute()
                .first()
        if (trsSettings == null) return

        repo.applyTrsSettings(trsSettings)
    }
}
