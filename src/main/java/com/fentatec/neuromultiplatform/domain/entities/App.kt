/*
 * Bundles app settings, library, pedal list and pedal catalog as one value.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class App(
    val appSettings: AppSettings,
    val library: Library,
    val pedals: List<Pedal>,
    val pedalCatalog: PedalCatalog
) {
}
