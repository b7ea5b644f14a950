/*
 * Pairs the main store's featured entries with the grouped pedal listings.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalMainStore(val mainStore: List<PedalMainStoreInfo>, val pedals: List<StorePedalGrouped>) {
}
