/*
 * Immutable value grouping a user's id, name and avatar URL string.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class CurrentUser(
    val id: String,
    val name: String,
    val avatarUrl: String
)
