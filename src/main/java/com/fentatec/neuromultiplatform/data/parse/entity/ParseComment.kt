/*
 * Describes one comment record for kotlinx.serialization, naming its author both by ID string and
 * by a user pointer.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.entity.pointer.UserPointer
import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, so renaming any property changes the wire format.
 */
@Serializable
data class ParseComment(
    val commentText: String,
    val creatorID: String,
    val userObject: UserPointer,
    val recipientID: String,
    val targetID: String,
    val isHidden: Boolean,
    val isVerified: Boolean
)
