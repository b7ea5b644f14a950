/*
 * Pairs a video name with its URL string inside AboutPedal.
 */
package com.fentatec.neuromultiplatform.domain.entities

data class AboutPedalVideo(
    val name: String,
    val url: String
)
