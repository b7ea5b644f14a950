/*
 * Plain value for one presets folder; remoteId may be null while every other field is required.
 */
package com.fentatec.neuromultiplatform.data.store.preset_folder

data class CommonPresetsFolder(
    val localId: String,
    val remoteId: String?,
    val name: String,
    val parentId: String,
    val updatedTimestamp: Long,
    val moveTimestamp: Long,
    val createdAt: String,
    val isDeleted: Boolean,
)
