package com.fentatec.neuromultiplatform.domain.entities.community

import kotlinx.collections.immutable.ImmutableList

/**
 * Class which represents additional information for a user.
 **/
data class UserInfo(
    val id:String,
    val avatarsUrls: ImmutableList<CommunityImage>,
    val fullDescription: String?,
    val websiteUrl:String?,
    val youtubeUrl:String?,
    val instagramUrl:String?,
    val facebookUrl:String?,
    val twitterUrl:String?,
    val soundCloudUrl:String?,
    val tikTokUrl:String?,
    val optin:Boolean,
    val extendedPrecision:Boolean
)
