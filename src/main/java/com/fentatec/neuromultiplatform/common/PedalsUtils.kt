/*
 * Maps a pedal product id to the file path of its placeholder image in the shared multiplatform
 * resources, so each listed pedal type shows its own common image.
 */
package com.fentatec.neuromultiplatform.common

import com.fentatec.neuro.multiplatform.MR

/**
 * Ids 240 to 243 and 260 are the same ones that createValueLines handles specially when building
 * preset XML; an id not listed gets the ic_artifakt_common image, never null.
 */
fun getPedalPlaceholder(productId: Int): Any? = when (productId) {
    242 -> MR.images.ic_gemini_common.filePath
    260 -> MR.images.ic_nemesis_common.filePath
    245 -> MR.images.ic_kingmaker_common.filePath
    246 -> MR.images.ic_aftershock_common.filePath
    247 -> MR.images.ic_spring_common.filePath
    262 -> MR.images.ic_ventris_common.filePath
    248 -> MR.images.ic_spectrum_common.filePath
    240 -> MR.images.ic_mercury_common.filePath
    241 -> MR.images.ic_lunar_common.filePath
    244 -> MR.images.ic_lady_common.filePath
    249 -> MR.images.ic_c4_common.filePath
    250 -> MR.images.ic_uw_common.filePath
    251 -> MR.images.ic_uwbass_common.filePath
    252 -> MR.images.ic_atlas_common.filePath
    270 -> MR.images.ic_eq_common.filePath
    263 -> MR.images.ic_collider_common.filePath
    264 -> MR.images.ic_encounter_common.filePath
    243 -> MR.images.ic_vertigo_common.filePath
    281 -> MR.images.ic_pathways_common.filePath
    else -> MR.images.ic_artifakt_common.filePath
}
