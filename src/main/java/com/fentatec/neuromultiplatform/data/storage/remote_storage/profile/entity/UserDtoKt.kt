/*
 * Converts a remote UserDto into the domain User field by field, handing the nested avatar, info
 * and analytics values to their own mappers. The JvmName fixes the generated class name as
 * UserDtoKt for Java callers.
 */
@file:JvmName("UserDtoKt")

package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

import com.fentatec.neuromultiplatform.domain.entities.community.User

import kotlinx.collections.immutable.persistentListOf

// Followers are not carried over; the entity starts with an empty list.
fun UserDto.toEntity(): User {
    // Timestamps, rating and flags pass through unchanged, so isAdmin stays false whenever the DTO
    // used its default.
    return User(
        id = id,
        firstName = firstName,
        lastName = lastName,
        userName = userName,
        email = email,
        avatar = avatar.toCommunityImage(),
        role = role,
        info = info.toUserInfo(),
        analyticsOverview = analyticsOverview.toAnalyticsOverview(),
        userRating = userRating,
        followers = persistentListOf(),
        following = following,
        likedPresets = likedPresets,
        verified = verified,
        presetsFolderTimestamp = presetsFolderTimestamp,
        presetTimestamp = presetTimestamp,
        pedalTimestamp = pedalTimestamp,
        isAdmin = isAdmin
    )
}
