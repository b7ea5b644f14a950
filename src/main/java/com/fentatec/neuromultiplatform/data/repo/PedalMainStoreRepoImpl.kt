/*
 * Fetches pedal main store records through an authorized Parse query, decodes the JSON response
 * into records, converts them to domain entities sorted by order, and returns them as a Result.
 * The whole fetch runs inside a memory cache loader keyed by the class name.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.MemoryRequestCache
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalMainStore
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalMainStoreInfo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.toImmutableList

class PedalMainStoreRepoImpl(
    private val parseQuery: ParseQuery,
) {
    private val memoryCache = MemoryRequestCache()

    /**
     * Возвращает список магазинов педалей, отсортированный по order, с кэшированием в памяти
     */
    suspend fun getMainStoreList(): Result<List<PedalMainStoreInfo>> {
        // The class name is the only key, since the query takes no parameters.
        return memoryCache.get<Result<List<PedalMainStoreInfo>>>(
            key = ParseClass.PEDAL_MAIN_STORE.className,
        ) {
            val result = parseQuery.makeAuthorizedQuery { sessionToken ->
                // Аргументы: токен, класс, фильтр, include, сортировка, размер страницы, количество, ключи
                val response = parseQuery.queryApi.getAll(
                    sessionToken,
                    ParseClass.PEDAL_MAIN_STORE.className,
                    null,
                    null,
                    null,
                    1000,
                    null,
                    null,
                )
                parseQuery.json.decodeFromString(
                    ParseMultipleResult.serializer(ParsePedalMainStore.serializer()),
                    response,
                ).results.toImmutableList()
            }

            // A success gets each record converted and sorted ascending by order; an error is
            // rewrapped only to change its value type.
            return@get when (result) {
                is Result.Success -> Result.Success(result.value!!.map { it.toEntity() }.sortedBy { it.order })
                is Result.Error -> Result.Error(result.error)
            }
        }
    }

}
