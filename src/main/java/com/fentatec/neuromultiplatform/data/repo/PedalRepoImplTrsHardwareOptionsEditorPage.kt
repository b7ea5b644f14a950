/*
 * Finds the catalog pedal type with the given product id, decodes its JSON into a PedalDto and
 * emits one hardware options editor built from it. If there is no catalog, no matching type or no
 * JSON, nothing is emitted.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toHardwareOptionsEditor
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

/**
 * Used internally in [PedalRepoImpl] by [PedalRepoImpl.getTrsHardwareOptionsEditorPage].
 */
internal suspend fun FlowCollector<NewEditor>.emitTrsHardwareOptionsEditorPage(
    productId: Int,
) {
    // Only the catalog's first emission is used.
    val catalog = GetPedalCatalogUseCase().execute().firstOrNull()
    val pedal = catalog?.pedalTypes?.firstOrNull { it.productId == productId }

    val json = pedal?.json ?: return // NoOp

    // Malformed JSON makes decoding throw, and the exception reaches the collector.
    val pedalDto = neuroDefaultJson.decodeFromString<PedalDto>(json)
    val editor = pedalDto.toHardwareOptionsEditor()

    emit(editor)
}
