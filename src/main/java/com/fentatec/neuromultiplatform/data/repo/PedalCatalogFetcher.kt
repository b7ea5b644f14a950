/*
 * Reads the pedal catalog once by taking only the first value from the pedal-type repository's
 * catalog flow and then cancelling that collection.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog

import kotlinx.coroutines.flow.first

internal class PedalCatalogFetcher(private val repo: PublishedPresetRepoImpl) {
    suspend fun fetch(): PedalCatalog? = repo.pedalTypeRepo.getPedalCatalog().first()
}
