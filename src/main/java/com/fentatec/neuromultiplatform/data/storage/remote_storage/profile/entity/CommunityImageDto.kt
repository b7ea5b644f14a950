/*
 * Wraps a nullable avatar URL and maps it, null included, into UrlAvatar.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.entity

data class CommunityImageDto(
    val url: String?
)

fun CommunityImageDto.toCommunityImage() =
    com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage.UrlAvatar(url)
