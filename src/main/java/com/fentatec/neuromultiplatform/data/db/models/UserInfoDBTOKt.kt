/*
 * Maps a domain UserInfo onto a newly built UserInfoDBTO, copying the id, the description, both
 * flags and each link field one by one.
 */
@file:JvmName("UserInfoDBTOKt")

package com.fentatec.neuromultiplatform.data.db.models

import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo

import io.realm.kotlin.ext.realmListOf

/**
 * Inside apply, the unqualified names refer to the new object, so the source values are read
 * through this@toDBTO.
 */
fun UserInfo.toDBTO(): UserInfoDBTO = UserInfoDBTO().apply {
    id = this@toDBTO.id
    // Avatars are not copied; the list starts empty.
    avatarUrls = realmListOf()
    websiteUrl = this@toDBTO.websiteUrl
    facebookUrl = this@toDBTO.facebookUrl
    fullDescription = this@toDBTO.fullDescription
    instagramUrl = this@toDBTO.instagramUrl
    soundCloudUrl = this@toDBTO.soundCloudUrl
    tikTokUrl = this@toDBTO.tikTokUrl
    twitterUrl = this@toDBTO.twitterUrl
    youtubeUrl = this@toDBTO.youtubeUrl
    optin = this@toDBTO.optin
    extendedPrecision = this@toDBTO.extendedPrecision
}
