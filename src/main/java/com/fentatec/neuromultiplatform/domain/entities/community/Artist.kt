/*
 * Pairs a User with a preset count and an immutable list of pedal type image URLs.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

import kotlinx.collections.immutable.ImmutableList

data class Artist(
    val user: User,
    val presetCount: Int,
    val pedalTypesImageUrl: ImmutableList<String>
)
