/*
 * Decodes a shared preset record from the Parse backend and turns it into a domain Preset. The
 * data class matches the JSON shape and gives defaults for most optional fields. toEntity resolves
 * the pedal through a local lookup, builds the owner User and the PresetStatistic from the nested
 * user info and counters, and converts the timestamp strings. When a piece the mapping depends on
 * is missing, it returns null instead of a partial Preset.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.PresetStatistic
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetLocalPedalTypeByProductIdUseCase
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.datetime.toInstant
import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only objectId, productID, createdAt, updatedAt, preset and presetFile have no default, so JSON
 * missing any of them fails to decode. likes_count and comment_count are read under their
 * snake_case keys.
 */
@Serializable
data class ParsePresetResponse(
    val objectId: String,
    val name: String = "Preset",
    val description: String? = null,
    val productID: Int,
    val createdAt: String,
    val updatedAt: String,
    val userInfoObject: ParseUserInfoObjectResponse? = null,
    val userObject: ParseUserRef? = null,
    val sampleUrl: String? = null,
    val previewCode: String? = null,
    val addedCount: Int = 0,
    @SerialName("likes_count") val likesCount: Int = 0,
    @SerialName("comment_count") val commentCount: Int = 0,
    val parentID: String? = null,
    val effectID: Int = 0,
    val effectName: String = "",
    val instrumentId: Int = 0,
    val creatorID: String = "",
    val originalCreatorId: String = "",
    val preset: String,
    val presetFile: ParseFile,
    val isDeleted: Boolean = false,
    val defaultClipId: Int? = null,
    val isCabSimEnabled: Boolean? = null,
    val inputLevel: Float? = null,
)

/**
 * Returns null when the pedal cannot be resolved locally or when the owner data is incomplete, so
 * callers must handle presets that do not map.
 */
fun ParsePresetResponse.toEntity(
    parsePedalType: ParsePedalType?,
): Preset? {
    if (parsePedalType == null) return null

    /**
     * The lookup uses the productID of the given pedal type, not this preset's own productID
     * field, and it creates a new use case instance on every call.
     */
    val localPedalType = GetLocalPedalTypeByProductIdUseCase().execute(parsePedalType.productID)

    if (localPedalType == null) return null

    /**
     * A local pedal type that cannot produce PedalInfo also discards the preset.
     */
    val pedalInfo = localPedalType.toPedalInfo() ?: return null

    /**
     * The early returns inside the User arguments abort the whole mapping when userObject or
     * firstName is absent, after which userInfoObject is smart-cast to non-null. Counters the
     * response lacks are fixed at zero, a null parentId becomes an empty string, and published is
     * always true. The kotlinx.datetime toInstant call throws on an unparseable timestamp instead
     * of returning null.
     */
    return Preset(
        id = this.objectId,
        name = this.name,
        description = this.description,
        pedalInfo = pedalInfo,
        owner = User(
            id = this.userObject?.objectId ?: return null,
            firstName = this.userInfoObject?.firstName ?: return null,
            lastName = this.userInfoObject.lastName,
            userName = this.userInfoObject.username,
            email = this.userInfoObject.email,
            avatar = CommunityImage.UrlAvatar(
                url = this.userInfoObject.photo?.url
            ),
            null,
            info = this.userInfoObject.toEntity(),
            analyticsOverview = AnalyticsOverview(
                followerCount = this.userInfoObject.followersCount,
                commentCount = 0,
                downloadCount = this.userInfoObject.downloadCount,
                likeCount = this.userInfoObject.likeCount
            ),
            userRating = 0,
            followers = persistentListOf(),
            following = this.userInfoObject.followingUsers.toImmutableList(),
            likedPresets = this.userInfoObject.liked_presets.toImmutableList(),
            false,
            0L,
            0L,
            0L,
        ),
        parentId = this.parentID ?: "",
        // original creator, falling back to the creator when not set
        this.originalCreatorId.ifEmpty { this.creatorID },
        published = true,
        effectId = this.effectID,
        effectName = this.effectName,
        instrumentId = this.instrumentId,
        presetStatistic = PresetStatistic(
            likeCount = this.likesCount,
            0,
            downloadCount = this.addedCount,
            commentCount = this.commentCount,
            0,
        ),
        false,
        this.sampleUrl,
        this.previewCode,
        persistentListOf(),
        this.createdAt.toInstant().toEpochMilliseconds(),
        this.updatedAt.toInstant().epochSeconds,
        creatorId = this.creatorID,
        moveTimestamp = 0L,
        presetFileUrl = this.presetFile.url,
        preset = this.preset,
        false,
        false,
        defaultClipId = this.defaultClipId,
        isCabSimEnabled = this.isCabSimEnabled,
        inputLevel = this.inputLevel
    )
}
