/*
 * Serializable reference to a user record, written out with a "__type" key plus className and
 * objectId.
 */
package com.fentatec.neuromultiplatform.data.parse.entity.pointer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPointer private constructor(
  @SerialName("__type")
  val type: String,
  val className: String,
  val objectId: String,
) {

  /**
   * Sole public constructor: callers pass only the id, and the other two fields are fixed.
   */
  constructor(id: String) : this("Pointer", "_User", id)

}
