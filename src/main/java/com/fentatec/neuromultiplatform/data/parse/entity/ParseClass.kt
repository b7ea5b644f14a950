/*
 * Pairs each enum constant with a fixed className string, so this enum holds a closed set of
 * names.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

enum class ParseClass(val className: String) {
    USER_INFO_OBJECT("userInfoObject"),
    PRODUCT_INFO("productInfo"),
    USER_PEDAL("userPedal"),
    PRESET_PUBLISHED("presetPublished"),
    PEDAL("pedal"),
    USER_DELETION_RECORD("userDeletionRecord"),
    PRESETS_FOLDER("presetsFolder"),
    COMMENT("comment"),
    COMMENT_REPORT("commentReport"),
    /**
     * The className casing is not uniform: this entry and the next two begin with a capital
     * letter, while the rest use lower camel case, so no className can be derived from its
     * constant's name.
     */
    APP_CONFIG("AppConfig"),
    APP_VERSION("AppVersion"),
    DEVICE_FIRMWARE("DeviceFirmware"),
    /**
     * Unlike every other entry, this className has two dot-separated segments instead of a single
     * name.
     */
    USER_WITH_INFO("userObject.userInfoObject"),
    PACKS("packs"),
    STORE_ARTIST("storeArtist"),
    PEDAL_MAIN_STORE("pedalMainStore"),
    STORE_PEDAL("storePedals"),
    PEDAL_STORE_DETAILS("pedalStoreDetails"),
    PEDAL_AVAILABILITY("pedalAvailability")
}
