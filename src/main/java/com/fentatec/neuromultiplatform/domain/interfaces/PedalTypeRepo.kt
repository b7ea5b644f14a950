/*
 * Declares lookups of pedal types and catalog data. Queries by id, by name and for the catalog are
 * Flows, while product-id, pid and about-page queries are suspend calls wrapped in a nullable
 * Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.AboutPedal
import com.fentatec.neuromultiplatform.domain.entities.PedalCatalog
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PedalTypeRepo {
    fun getPedalCatalog(): Flow<PedalCatalog?>
    fun getPedalType(id: String): Flow<PedalType?>
    fun getPedalTypeByName(name: String): Flow<PedalType?>
    /**
     * Product-id lookups return a list, so one id can yield several types;
     * getLocalPedalTypeByProductId instead returns a single nullable type with no Result.
     */
    suspend fun getPedalTypeByProductId(productId: Int): Result<ImmutableList<PedalType>>?
    suspend fun getPedalTypeByPid(pedalPid: Int, productId: Int?): Result<ImmutableList<PedalType>>?
    fun getPedalTypeById(pedalTypeId: String): Flow<PedalType?>
    fun getVisibleProductIds(): Flow<Set<Int>?>
    suspend fun getAboutPedalById(pedalTypeId: String): Result<AboutPedal>?
    suspend fun getLocalPedalTypeByProductId(productId: Int): PedalType?
    suspend fun updatePedalVisibilityConfigs(platform: PlatformType, version: String): Result<Unit>?
}
