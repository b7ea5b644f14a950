/*
 * Maps a PedalVisibilityConfig to a new PedalVisibilityConfigDBTO, copying all five fields by
 * assignment.
 */
@file:JvmName("PedalVisibilityConfigKt")

package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.data.db.models.PedalVisibilityConfigDBTO

fun PedalVisibilityConfig.toDBTO(): PedalVisibilityConfigDBTO {
    val dbto = PedalVisibilityConfigDBTO()
    dbto.productId = productId
    // Null values pass through unchanged, and no default is applied here.
    dbto.isVisible = isVisible
    dbto.isDevelopment = isDevelopment
    dbto.minMobileAppVersion = minMobileAppVersion
    dbto.minDesktopAppVersion = minDesktopAppVersion
    return dbto
}
