/*
 * Turns Kotlin values into JSON text fragments and maps ParseError codes onto domain ErrorEntity
 * values. toNode picks a format by runtime type and hands lists to toArrayNode, while the error
 * mapping stands alone.
 */
package com.fentatec.neuromultiplatform.data.parse

import com.fentatec.neuromultiplatform.data.parse.entity.ParseError
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import kotlinx.serialization.json.JsonPrimitive

/**
 * A null value yields an empty string rather than JSON null, and a ParseField is wrapped in quotes
 * without escaping.
 */
fun Any?.toNode(): String =
		when {
			this is ParseField -> "\"$this\""
			// Quotes, backslashes and control characters are escaped as JSON requires.
			this is String -> JsonPrimitive(this).toString()
			this is List<*> -> toArrayNode()
			this == null -> ""
			else -> this.toString()
		}

/**
 * Only String elements are escaped; others, including nested lists, use toString, so an empty list
 * gives "[]".
 */
fun List<*>.toArrayNode() =
		"[" +
				(this
						.map {
							if (it is String) JsonPrimitive(it).toString() else it.toString()
						}
						.reduceOrNull { first, second -> "$first,$second" } ?: "") +
				"]"


fun ParseError.mapToErrorEntity(): ErrorEntity =
		when (code) {
			// Code 101 is split by exact message text; any other message falls through to
			// NotFound.
			101 ->
				if (error == "Invalid username/password.")
					ErrorEntity.Login.InvalidCredentials

				else
					ErrorEntity.Network.NotFound

			122 -> ErrorEntity.FileUpload.InvalidFileName
			130 -> ErrorEntity.FileUpload.FileSaveError
			202 -> ErrorEntity.CreateAccount.UserNameIsAlreadyUsed
			203 -> ErrorEntity.CreateAccount.EmailIsAlreadyUsed
			205 -> ErrorEntity.ForgotYourPassword.UserWithEmailNotFound
			209 -> ErrorEntity.Network.Unauthorized
			else -> ErrorEntity.Network.Unknown
		}
