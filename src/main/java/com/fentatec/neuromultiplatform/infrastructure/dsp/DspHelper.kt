/*
 * Lists all audio clips as an immutable list and returns one clip id chosen for a given preset.
 */
package com.fentatec.neuromultiplatform.infrastructure.dsp

import com.fentatec.neuromultiplatform.domain.entities.AudioClip
import com.fentatec.neuromultiplatform.domain.entities.Preset
import kotlinx.collections.immutable.ImmutableList

interface DspHelper {
    fun getAllClips(): ImmutableList<AudioClip>
    fun getOptimalClipId(preset: Preset): Int
}
