/*
 * Fetches one pedal store details record from the remote Parse store by object id and returns it
 * as a domain entity inside a Result.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalStoreDetails
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails
import com.fentatec.neuromultiplatform.infrastructure.result.Result

class PedalStoreDetailsRemoteStorageImpl(
	private val parseQuery: ParseQuery,
) : PedalStoreDetailsRemoteStorage {
	override suspend fun getPedalStoreDetailsById(detailsId: String): Result<PedalStoreDetails> {
		// makeAuthorizedQuery hands the session token to this lambda, which runs the GET and
		// decodes the raw response string into the Parse DTO.
		val response = parseQuery.makeAuthorizedQuery { sessionToken ->
			parseQuery.json.decodeFromString<ParsePedalStoreDetails>(
				parseQuery.queryApi.get(
					sessionToken = sessionToken,
					className = ParseClass.PEDAL_STORE_DETAILS.className,
					objectId = detailsId,
				),
			)
		}
		// Errors pass through unchanged, while a success value is mapped from the Parse DTO to the
		// domain type.
		return when (response) {
			is Result.Success -> Result.Success(response.value!!.toEntity())
			is Result.Error -> Result.Error(response.error)
		}
	}
}
