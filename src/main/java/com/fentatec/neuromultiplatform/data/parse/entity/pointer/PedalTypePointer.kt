package com.fentatec.neuromultiplatform.data.parse.entity.pointer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Points to a pedalType [ProductInfo] instance in the database
 */
@Serializable
data class PedalTypePointer private constructor(
	@SerialName("__type")
	val type: String,

	val className: String,

	val objectId: String
) {

	/**
	 * Only public way to build one: type and className are fixed, so callers supply just the
	 * object id.
	 */
	constructor(id: String) :
		this(
			type = "Pointer",
			className = "productInfo",
			objectId = id
		)

}
