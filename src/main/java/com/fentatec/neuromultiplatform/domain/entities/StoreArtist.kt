/*
 * Describes a store artist whose pedals list defaults to empty, while pedalProductIds must always
 * be given.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class StoreArtist(
    val id: String,
    val name: String,
    val workplaces: String,
    val pedalProductIds: List<Int>,
    val avatarUrl: String,
    val pedals: List<StorePedal> = emptyList()
)
