/*
 * Serializable folder record with a parent ID, two timestamps and a deletion flag.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

@Serializable
data class ParseFolder(
    val localId:String,
    val name:String,
    val parentID:String,
    val updatedTimestamp:Long,
    val moveTimestamp:Long,
    val isDeleted:Boolean
)
