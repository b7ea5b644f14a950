/*
 * Title, description, image and background image describing one pedal offer.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class PedalOffer(
    val title: String,
    val imageUrl: String,
    val backgroundImageUrl: String,
    val description: String
)
