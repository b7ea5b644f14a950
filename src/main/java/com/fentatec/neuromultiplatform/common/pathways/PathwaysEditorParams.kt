/*
 * Holds a numeric product id and three string parameter keys as compile-time constants for shared
 * use.
 */
package com.fentatec.neuromultiplatform.common.pathways

object PathwaysEditorParams {
    const val PRODUCT_ID = 281

    const val TOGGLE_TAP_TEMPO_PARAM_ID = "toggle_tap_tempo"
    const val TAP_TEMPO_PARAM_ID = "tap_tempo"
    const val TREMOLO_RATE_PARAM_ID = "tremolo_rate"
}
