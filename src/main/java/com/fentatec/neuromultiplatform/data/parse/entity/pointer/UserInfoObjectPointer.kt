/*
 * Represents a pointer to a userInfoObject record as a three-key JSON object, either through
 * kotlinx serialization or through toParse.
 */
package com.fentatec.neuromultiplatform.data.parse.entity.pointer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
data class UserInfoObjectPointer private constructor(
	@SerialName("__type")
	val type: String,

	@SerialName("className")
	val className: String,

	@SerialName("objectId")
	val objectId: String
) {

	/**
	 * Callers give only the id, while type and className are fixed, so every instance points at
	 * userInfoObject.
	 */
	constructor(id: String) :
		this(
			type = "Pointer",
			className = "userInfoObject",
			objectId = id
		)

	/**
	 * Builds the JSON by hand with the same keys as the serial names, e.g. id "a1" gives
	 * {"__type":"Pointer","className":"userInfoObject","objectId":"a1"}.
	 */
	fun toParse(): JsonObject =
		buildJsonObject {
			put("__type", type)
			put("className", className)
			put("objectId", objectId)
		}

}
