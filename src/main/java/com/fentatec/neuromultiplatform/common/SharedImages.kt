/*
 * Resolves image references for the shared UI code from two kinds of keys. getSharedImage takes an
 * icon name string and returns the filePath of the matching MR.images entry. getSharedArtworkImage
 * and getSharedArtworkProductImage take an integer product id and return the MR.images entry
 * object itself. getSharedBannerArtworkImage combines the two: it handles one id directly and
 * otherwise calls getSharedArtworkImage and turns that entry into its filePath. Each lookup is a
 * stateless when-expression with an else branch, so an unmatched key picks a fallback image
 * instead of leaving the match without a result.
 */
package com.fentatec.neuromultiplatform.common

import com.fentatec.neuro.multiplatform.MR

import dev.icerock.moko.resources.ImageResource

/**
 * Matching is exact and case-sensitive on the whole string. "ic_collider_hall" resolves, but
 * "IC_COLLIDER_HALL", "ic_collider_hall.png" or an empty string all fall through to the else
 * branch. The declared type is Any?, yet every branch yields a filePath, so callers get a path
 * value. The artwork functions below return entry objects instead.
 */
fun getSharedImage(imagePath: String): Any?{
    // Most keys equal the name of the MR.images entry they select, so an added icon is usually one
    // line of the form "name" -> MR.images.name.filePath. One exception: the key
    // "ic_collider_swell" selects ic_collider_engine_swell, so callers must pass the key, not the
    // resource name. A when-expression takes the first matching branch, so if a key were listed
    // twice only its first line would ever be used.
    return when(imagePath){
        "ic_pathways_switch_reverb" -> MR.images.ic_pathways_switch_reverb.filePath
        "ic_pathways_note_quarter_triplet" -> MR.images.ic_pathways_note_quarter_triplet.filePath
        "ic_encounter_engine_shimmer_hover" -> MR.images.ic_encounter_engine_shimmer_hover.filePath
        "ic_sc_player_gradient_pathways" -> MR.images.ic_sc_player_gradient_pathways.filePath
        "ic_pathways_reverb" -> MR.images.ic_pathways_reverb.filePath
        "ic_encounter_engine_helix_on" -> MR.images.ic_encounter_engine_helix_on.filePath
        "ic_encounter_link_disabled" -> MR.images.ic_encounter_link_disabled.filePath
        "ic_encounter_engine_mode_reverb_only" -> MR.images.ic_encounter_engine_mode_reverb_only.filePath
        "ic_pathways_sc_btn" -> MR.images.ic_pathways_sc_btn.filePath
        "ic_pathways_spring" -> MR.images.ic_pathways_spring.filePath
        "ic_encounter_engine_mode_parallel" -> MR.images.ic_encounter_engine_mode_parallel.filePath
        "ic_collider_hall" -> MR.images.ic_collider_hall.filePath
        "ic_collider_room" -> MR.images.ic_collider_room.filePath
        "ic_collider_tape" -> MR.images.ic_collider_tape.filePath
        "ic_collider_engine_mode_parallel_ba" -> MR.images.ic_collider_engine_mode_parallel_ba.filePath
        "ic_encounter_engine_helix_hover" -> MR.images.ic_encounter_engine_helix_hover.filePath
        "ic_encounter_engine_drum_echo_hover" -> MR.images.ic_encounter_engine_drum_echo_hover.filePath
        "ic_midi_btn_shape" -> MR.images.ic_midi_btn_shape.filePath
        "ic_collider_analog" -> MR.images.ic_collider_analog.filePath
        "ic_encounter_engine_trem_verb_on" -> MR.images.ic_encounter_engine_trem_verb_on.filePath
        "ic_pathways_tremolo" -> MR.images.ic_pathways_tremolo.filePath
        "ic_encounter_engine_resonant" -> MR.images.ic_encounter_engine_resonant.filePath
        "ic_pathways_note_sixteenth_triplet" -> MR.images.ic_pathways_note_sixteenth_triplet.filePath
        "ic_collider_engine_mode_reverb_only" -> MR.images.ic_collider_engine_mode_reverb_only.filePath
        "ic_pathways_note_sixteenth" -> MR.images.ic_pathways_note_sixteenth.filePath
        "ic_encounter_engine_kaleidoscope_hover" -> MR.images.ic_encounter_engine_kaleidoscope_hover.filePath
        "ic_pathways_artwork_banner" -> MR.images.ic_pathways_artwork_banner.filePath
        "ic_encounter_engine_swell_on" -> MR.images.ic_encounter_engine_swell_on.filePath
        "ic_pathways_artwork" ->  MR.images.ic_pathways_artwork.filePath
        "ic_collider_engine_mode_cascade_delay" -> MR.images.ic_collider_engine_mode_cascade_delay.filePath
        "ic_collider_engine_mode_split" -> MR.images.ic_collider_engine_mode_split.filePath
        "ic_collider_spring" -> MR.images.ic_collider_spring.filePath
        "ic_external_controls" -> MR.images.ic_external_controls.filePath
        "ic_collider_edome" -> MR.images.ic_collider_edome.filePath
        "ic_collider_plate" -> MR.images.ic_collider_plate.filePath
        "ic_collider_swell" -> MR.images.ic_collider_engine_swell.filePath
        "ic_encounter_engine_mode_split_reverb" -> MR.images.ic_encounter_engine_mode_split_reverb.filePath
        "ic_encounter_engine_lofi_on" -> MR.images.ic_encounter_engine_lofi_on.filePath
        "ic_encounter_engine_resonant_on" -> MR.images.ic_encounter_engine_resonant_on.filePath
        "ic_encounter_engine_swell_hover" -> MR.images.ic_encounter_engine_swell_hover.filePath
        "ic_encounter_midi" -> MR.images.ic_encounter_midi.filePath
        "ic_encounter_engine_reverse_on" -> MR.images.ic_encounter_engine_reverse_on.filePath
        "ic_encounter_engine_echo_verb" -> MR.images.ic_encounter_engine_echo_verb.filePath
        "ic_encounter_engine_drum_echo_on" -> MR.images.ic_encounter_engine_drum_echo_on.filePath
        "ic_encounter_midi_on" -> MR.images.ic_encounter_midi_on.filePath
        "ic_collider_engine_mode_parallel" -> MR.images.ic_collider_engine_mode_parallel.filePath
        "ic_encounter_engine_shimmer_on" -> MR.images.ic_encounter_engine_shimmer_on.filePath
        "ic_collider_engine_mode_cascade" -> MR.images.ic_collider_engine_mode_cascade.filePath
        "ic_encounter_engine_kaleidoscope" -> MR.images.ic_encounter_engine_kaleidoscope.filePath
        "ic_encounter_engine_noise_tape_hover" -> MR.images.ic_encounter_engine_noise_tape_hover.filePath
        "ic_collider_reverse" -> MR.images.ic_collider_reverse.filePath
        "ic_collider_engine_mode_cascade_ba" -> MR.images.ic_collider_engine_mode_cascade_ba.filePath
        "ic_encounter_engine_helix" -> MR.images.ic_encounter_engine_helix.filePath
        "ic_encounter_engine_swell" -> MR.images.ic_encounter_engine_swell.filePath
        "ic_encounter_engine_hypersphere_on" -> MR.images.ic_encounter_engine_hypersphere_on.filePath
        "ic_collider_engine_mode_split_delay" -> MR.images.ic_collider_engine_mode_split_delay.filePath
        "ic_encounter_link_hover" -> MR.images.ic_encounter_link_hover.filePath
        "ic_collider_bg" -> MR.images.ic_collider_bg.filePath
        "ic_encounter_arrow" -> MR.images.ic_encounter_arrow.filePath
        "ic_encounter_panel" -> MR.images.ic_encounter_panel.filePath
        "ic_encounter_engine_reverse" -> MR.images.ic_encounter_engine_reverse.filePath
        "ic_collider_engine_mode_delay_only_b" -> MR.images.ic_collider_engine_mode_delay_only_b.filePath
        "ic_encounter_engine_trem_verb" -> MR.images.ic_encounter_engine_trem_verb.filePath
        "ic_collider_engines_off" -> MR.images.ic_collider_engines_off.filePath
        "ic_encounter_switch_reverb" -> MR.images.ic_encounter_switch_reverb.filePath
        "ic_encounter_note_triplet" -> MR.images.ic_encounter_note_triplet.filePath
        "ic_encounter_switch_delay" -> MR.images.ic_encounter_switch_delay.filePath
        "ic_encounter_engine_trem_verb_hover" -> MR.images.ic_encounter_engine_trem_verb_hover.filePath
        "ic_collider_digital" -> MR.images.ic_collider_digital.filePath
        "ic_pathways_note_triplet" -> MR.images.ic_pathways_note_triplet.filePath
        "ic_encounter_engine_drum_echo" -> MR.images.ic_encounter_engine_drum_echo.filePath
        "ic_encounter_engine_mode_reverb_only_b" -> MR.images.ic_encounter_engine_mode_reverb_only_b.filePath
        "ic_pathways_plate" -> MR.images.ic_pathways_plate.filePath
        "ic_collider_engine_mode_delay_only" -> MR.images.ic_collider_engine_mode_delay_only.filePath
        "ic_encounter_dropdown" -> MR.images.ic_encounter_dropdown.filePath
        "ic_encounter_engine_hypersphere_hover" -> MR.images.ic_encounter_engine_hypersphere_hover.filePath
        "ic_pathways_echo" -> MR.images.ic_pathways_echo.filePath
        "ic_pathways_hall" -> MR.images.ic_pathways_hall.filePath
        "ic_pathways_room" -> MR.images.ic_pathways_room.filePath
        "ic_pathways_tank" -> MR.images.ic_pathways_tank.filePath
        "ic_encounter_engine_mode_delay_only" -> MR.images.ic_encounter_engine_mode_delay_only.filePath
        "ic_encounter_note_sixteenth" -> MR.images.ic_encounter_note_sixteenth.filePath
        "ic_encounter_tap_tempo_link_blue" -> MR.images.ic_encounter_tap_tempo_link_blue.filePath
        "ic_encounter_engine_lofi_hover" -> MR.images.ic_encounter_engine_lofi_hover.filePath
        "ic_collider_shimmer" -> MR.images.ic_collider_shimmer.filePath
        "ic_encounter_engine_noise_tape_on" -> MR.images.ic_encounter_engine_noise_tape_on.filePath
        "ic_collider_engine_mode_parallel_reverb" -> MR.images.ic_collider_engine_mode_parallel_reverb.filePath
        "ic_collider_engine_mode_split_ba" -> MR.images.ic_collider_engine_mode_split_ba.filePath
        "ic_encounter_note_half" -> MR.images.ic_encounter_note_half.filePath
        "ic_encounter_note_none" -> MR.images.ic_encounter_note_none.filePath
        "ic_encounter_engine_shimmer" -> MR.images.ic_encounter_engine_shimmer.filePath
        "ic_pathways_routing_mode_tremolo_to_reverb" -> MR.images.ic_pathways_routing_mode_tremolo_to_reverb.filePath
        "ic_pathways_routing_mode_reverb_to_tremolo" -> MR.images.ic_pathways_routing_mode_reverb_to_tremolo.filePath
        "ic_encounter_engine_hypersphere" -> MR.images.ic_encounter_engine_hypersphere.filePath
        "ic_pathways_note_dottedeighth" -> MR.images.ic_pathways_note_dottedeighth.filePath
        "ic_pathways_note_eighth" -> MR.images.ic_pathways_note_eighth.filePath
        "ic_pathways_slapback" -> MR.images.ic_pathways_slapback.filePath
        "ic_pathways_note_half" -> MR.images.ic_pathways_note_half.filePath
        "ic_encounter_engine_mode_parallel_delay" -> MR.images.ic_encounter_engine_mode_parallel_delay.filePath
        "ic_pathways_note_golden" -> MR.images.ic_pathways_note_golden.filePath
        "ic_encounter_note_eighth" -> MR.images.ic_encounter_note_eighth.filePath
        "ic_encounter_engine_lofi" -> MR.images.ic_encounter_engine_lofi.filePath
        "ic_encounter_engine_reverse_hover" -> MR.images.ic_encounter_engine_reverse_hover.filePath
        "ic_encounter_note_golden" -> MR.images.ic_encounter_note_golden.filePath
        "ic_encounter_engine_mode_cascade_reverb" -> MR.images.ic_encounter_engine_mode_cascade_reverb.filePath
        "ic_encounter_note_dottedeighth" -> MR.images.ic_encounter_note_dottedeighth.filePath
        "ic_encounter_engine_mode_delay_only_b" -> MR.images.ic_encounter_engine_mode_delay_only_b.filePath
        "ic_collider_oil_can" -> MR.images.ic_collider_oil_can.filePath
        "ic_encounter_engine_kaleidoscope_on" -> MR.images.ic_encounter_engine_kaleidoscope_on.filePath
        "ic_pathways_editor_bg_reverb" -> MR.images.ic_pathways_editor_bg_reverb.filePath
        "ic_collider_engine_mode_reverb_only_b" -> MR.images.ic_collider_engine_mode_reverb_only_b.filePath
        "ic_encounter_link_bluepink" -> MR.images.ic_encounter_link_bluepink.filePath
        "ic_encounter_engine_noise_tape" -> MR.images.ic_encounter_engine_noise_tape.filePath
        "ic_encounter_link_pinkblue" -> MR.images.ic_encounter_link_pinkblue.filePath
        "ic_encounter_background" -> MR.images.ic_encounter_background.filePath
        "ic_pathways_editor_bg_tremolo" -> MR.images.ic_pathways_editor_bg_tremolo.filePath
        "ic_encounter_tap_tempo_unlink_blue" -> MR.images.ic_encounter_tap_tempo_unlink_blue.filePath
        "ic_encounter_link_blue" -> MR.images.ic_encounter_link_blue.filePath
        "ic_encounter_link_pink" -> MR.images.ic_encounter_link_pink.filePath
        "ic_encounter_engine_echo_verb_hover" -> MR.images.ic_encounter_engine_echo_verb_hover.filePath
        "ic_encounter_engine_mode_parallel_reverb" -> MR.images.ic_encounter_engine_mode_parallel_reverb.filePath
        "ic_encounter_engine_mode_cascade_delay" -> MR.images.ic_encounter_engine_mode_cascade_delay.filePath
        "ic_encounter_note_quarter" -> MR.images.ic_encounter_note_quarter.filePath
        "ic_pathways_editor_bg" -> MR.images.ic_pathways_editor_bg.filePath
        "ic_collider_engine_mode_parallel_delay" -> MR.images.ic_collider_engine_mode_parallel_delay.filePath
        "ic_encounter_engine_resonant_hover" -> MR.images.ic_encounter_engine_resonant_hover.filePath
        "ic_encounter_midi_hover" -> MR.images.ic_encounter_midi_hover.filePath
        "ic_pathways_note_quarter" -> MR.images.ic_pathways_note_quarter.filePath
        "ic_encounter_engine_mode_split" -> MR.images.ic_encounter_engine_mode_split.filePath
        "ic_encounter_engine_echo_verb_on" -> MR.images.ic_encounter_engine_echo_verb_on.filePath
        "ic_pathways_note_eighth_triplet" -> MR.images.ic_pathways_note_eighth_triplet.filePath
        "ic_pathways_switch_tremolo" -> MR.images.ic_pathways_switch_tremolo.filePath
        "ic_collider_engine_mode_cascade_reverb" -> MR.images.ic_collider_engine_mode_cascade_reverb.filePath
        "ic_collider_engine_mode_split_reverb" -> MR.images.ic_collider_engine_mode_split_reverb.filePath
        else -> MR.images.ic_artifakt_common.filePath
    }
}

/**
 * Returns the MR.images entry object, not its filePath, so a caller that needs a path must convert
 * it as getSharedBannerArtworkImage does. Ids are compared as exact integers: zero, negative or
 * unlisted ids all reach the else branch.
 */
fun getSharedArtworkImage(productId: Int): Any? = when (productId) {
    // Ids 240 through 252 form one unbroken run, each with its own artwork entry.
    240 -> { // Mercury
       MR.images.ic_mercury_artwork
    }
    241 -> { // Lunar
        MR.images.ic_lunar_artwork
    }
    242 -> { // Gemini
        MR.images.ic_gemini_artwork
    }
    243 -> { // Vertigo
        MR.images.ic_vertigo_artwork
    }
    244 -> { // Lady
        MR.images.ic_lady_artwork
    }
    245 -> { // KingMaker
        MR.images.ic_kingmaker_artwork
    }
    246 -> { // Aftershock
        MR.images.ic_aftershock_artwork
    }
    247 -> { // Spring
        MR.images.ic_spring_artwork
    }
    248 -> { // Spectrum
        MR.images.ic_spectrum_artwork
    }
    249 -> { // C4
        MR.images.ic_c4_artwork
    }
    250 -> { // UW
        MR.images.ic_uw_artwork
    }
    251 -> { // UW Bass
        MR.images.ic_uwbass_artwork
    }
    252 -> { // Atlas
        MR.images.ic_atlas_artwork
    }
    // After 252 the ids become sparse, so any id from 253 to 259 matches no branch and receives
    // the fallback artwork.
    260 -> { // Nemesis
        MR.images.ic_nemesis_artwork
    }
    // Id 261 has no branch, so it gets the fallback artwork.
    262 -> { // Ventris
        MR.images.ic_ventris_artwork
    }
    263 -> { // Collider
        MR.images.ic_collider_artwork
    }
    // For 264 this table gives ic_encounter_artwork, while getSharedArtworkProductImage gives
    // ic_encounter_artwork_product for the same id.
    264 -> { // Encounter
        MR.images.ic_encounter_artwork
    }
    270 -> { // EQ 2
        MR.images.ic_eq2_artwork
    }
    // For 281 this table gives the plain ic_pathways_artwork entry. getSharedBannerArtworkImage
    // never reaches this branch because it handles 281 itself.
    281 -> { // Pathways
        MR.images.ic_pathways_artwork
    }
    else -> {
        // Fallback for every unlisted id. getSharedBannerArtworkImage also converts this entry to
        // a path when it is given an unknown id.
        MR.images.ic_artifakt_artwork
    }
}

/**
 * Worked cases: 263 is passed to getSharedArtworkImage, which yields ic_collider_artwork, and that
 * entry's filePath is returned. 999 falls to the fallback entry, so the filePath of
 * ic_artifakt_artwork is returned. 281 skips the delegation and returns the banner path directly.
 */
fun getSharedBannerArtworkImage(productId: Int): Any?{
    // The safe cast as? ImageResource turns any value that is not an ImageResource into null, and
    // ?.filePath then passes that null on. So a null result means the delegated lookup did not
    // return an ImageResource, and no cast exception is thrown.
    return when(productId){
        // 281 has to be checked before delegating, because getSharedArtworkImage(281) would give
        // the non-banner ic_pathways_artwork. This branch is already a path, so it needs no cast.
        281 -> MR.images.ic_pathways_artwork_banner.filePath
        else -> (getSharedArtworkImage(productId) as? ImageResource)?.filePath
    }
}

/**
 * Matches getSharedArtworkImage id for id, with the same fallback, and likewise returns entry
 * objects rather than paths. It differs for exactly two ids, 264 and 281. When an id is added or
 * changed in one table, the same edit is needed in the other unless a different image is intended
 * there.
 */
fun getSharedArtworkProductImage(productId: Int): Any? = when (productId) {
    // Same unbroken 240 to 252 run as the other table, with identical entries.
    240 -> { // Mercury
       MR.images.ic_mercury_artwork
    }
    241 -> { // Lunar
        MR.images.ic_lunar_artwork
    }
    242 -> { // Gemini
        MR.images.ic_gemini_artwork
    }
    243 -> { // Vertigo
        MR.images.ic_vertigo_artwork
    }
    244 -> { // Lady
        MR.images.ic_lady_artwork
    }
    245 -> { // KingMaker
        MR.images.ic_kingmaker_artwork
    }
    246 -> { // Aftershock
        MR.images.ic_aftershock_artwork
    }
    247 -> { // Spring
        MR.images.ic_spring_artwork
    }
    248 -> { // Spectrum
        MR.images.ic_spectrum_artwork
    }
    249 -> { // C4
        MR.images.ic_c4_artwork
    }
    250 -> { // UW
        MR.images.ic_uw_artwork
    }
    251 -> { // UW Bass
        MR.images.ic_uwbass_artwork
    }
    252 -> { // Atlas
        MR.images.ic_atlas_artwork
    }
    // Same gaps as the other table: 253 to 259 and 261 fall through to the fallback.
    260 -> { // Nemesis
        MR.images.ic_nemesis_artwork
    }
    262 -> { // Ventris
        MR.images.ic_ventris_artwork
    }
    263 -> { // Collider
        MR.images.ic_collider_artwork
    }
    // One of the two differences from getSharedArtworkImage: here 264 selects
    // ic_encounter_artwork_product instead of ic_encounter_artwork.
    264 -> { // Encounter
        MR.images.ic_encounter_artwork_product
    }
    270 -> { // EQ2
        MR.images.ic_eq2_artwork
    }
    // The other difference: 281 selects the banner entry, the same image
    // getSharedBannerArtworkImage(281) resolves, but here it is returned as an object rather than
    // as its filePath.
    281 -> { // Pathways
        MR.images.ic_pathways_artwork_banner
    }
    else -> {
        // Same fallback entry as getSharedArtworkImage, so an unknown id gives the same image from
        // both tables.
        MR.images.ic_artifakt_artwork
    }
}
