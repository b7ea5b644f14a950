/*
 * Ping kinds; hasHashCode is true only for C4_249, ULTRAWAVE_250_251, ATLAS_252, EQ2_270 and
 * ARTIFAKT_280.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

enum class PingType(val hasHashCode: Boolean = false) {
    PRODUCT_ID, SA_24X, SPECTRUM_248,
    C4_249(true),
    ULTRAWAVE_250_251(true),
    ATLAS_252(true),
    NEMESIS_260,
    VENTRIS_262,
    COLLIDER_263,
    EQ2_270(true),
    ARTIFAKT_280(true),
    NONE
}
