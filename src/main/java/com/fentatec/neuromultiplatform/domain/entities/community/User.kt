package com.fentatec.neuromultiplatform.domain.entities.community

import kotlinx.collections.immutable.ImmutableList

/**
 * Class which represents a user.
 **/
data class User(
    val id:String,
    val firstName:String?,
    val lastName:String?,
    val userName:String,
    val email:String,
    val avatar:CommunityImage,
    val role:String?,
    val info: UserInfo,
    val analyticsOverview: AnalyticsOverview,
    val userRating:Int,
    val followers:ImmutableList<User>,
    val following:ImmutableList<String>,
    val likedPresets:ImmutableList<String>,
    val verified:Boolean,
    val presetsFolderTimestamp:Long,
    val presetTimestamp:Long,
    val pedalTimestamp:Long,
    val isAdmin:Boolean = false
)
