/*
 * Realm-stored record of one pedal product's visibility settings, with minimum app versions for
 * mobile and desktop kept as strings.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class PedalVisibilityConfigDBTO: RealmObject {
    /**
     * Primary key, so at most one stored config exists per product id.
     */
    @PrimaryKey var productId: Int? = null

    /// If the pedal is visible
    var isVisible: Boolean? = null

    var isDevelopment: Boolean? = null

    /// The min app version to be available on mobile devices
    var minMobileAppVersion: String? = null

    /// The min app version to be available on desktop devices
    var minDesktopAppVersion: String? = null
}

fun PedalVisibilityConfigDBTO.toPedalVisibilityConfig() = com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig(
    productId ?: 0, isVisible, isDevelopment, minMobileAppVersion, minDesktopAppVersion
)
