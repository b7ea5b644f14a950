/*
 * Holds the data for one pack's detail as a single immutable value, compared and copied field by
 * field as a data class.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.usecases.packs.PackCreator
import kotlinx.collections.immutable.ImmutableList

/**
 * The ImmutableList fields cannot be changed through this state, and nothing here gives meaning to
 * the Boolean or Int halves of the pairs.
 */
data class PackDetailState(
    val pack: Pack,
    val soundCheckPresets: ImmutableList<Preset>,
    val pedalTypesPair: ImmutableList<Pair<Boolean, PedalType?>>,
    val pedalCatalogTypesPair: ImmutableList<Pair<Int, PedalType>>,
    val packCreators: ImmutableList<PackCreator>,
    val suggestedPacks: ImmutableList<Pack>,
)
