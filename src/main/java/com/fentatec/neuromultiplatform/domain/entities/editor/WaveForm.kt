/*
 * Nine waveform choices offered among the editor entity types.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class WaveForm { SINE, SAW, SQUARE, DOWN, OPTO, RANDOM, RANDOM_CLIPPED, WOW_AND_FLUTTER, WARP }
