/*
 * Enumerates the key strings used for stored fields and query operators, with each entry carrying
 * its exact wire name in fieldName. Because toString returns that name, an entry can be dropped
 * straight into string templates or maps as a key.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

enum class ParseField(val fieldName: String) {
    CREATOR_ID("creatorID"),
    OBJECT_ID("objectId"),
    PRODUCT_ID("productID"),
    DEVICE_ID("deviceId"),
    USER_ID("userId"),
    PARENT_ID("parentID"),
    TARGET_ID("targetID"),
    COMMENT_ID("commentID"),
    LOCAL_ID("localId"),
    ARTIST("artist"),
    FACTORY("factory"),
    HIDDEN("isHidden"),
    IS_PUBLISHED("isPublished"),
    NAME("name"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    USERNAME("username"),
    DESCRIPTION("description"),
    SHORT_BIO("aboutMe"),
    SOCIAL_LINKS("socialLinks"),
    FOLLOWERS_COUNT("followersCount"),
    FOLLOWING_USERS("followingUsers"),
    /**
     * Likes and comments each have two different keys: snake_case here and camelCase in the
     * _IN_STATISTIC entries, and the two are not interchangeable.
     */
    LIKES_COUNT("likes_count"),
    LIKES_COUNT_IN_STATISTIC("likeCount"),
    LIKED_PRESET("liked_presets"),
    COMMENT_COUNT("comment_count"),
    COMMENT_COUNT_IN_STATISTIC("commentCount"),
    PASSWORD("password"),
    OPT_IN("optin"),
    EXTENDED_PRECISION("extendedPrecision"),
    PRESETS("presets"),
    CREATORS("creators"),
    PEDALS("pedals"),
    COVER_LARGE("coverLarge"),
    COVER_SMALL("coverSmall"),
    VIDEO("video"),
    SHARE_LINK("shareLink"),
    VIDEO_DESCRIPTION("videoDescription"),
    ACCENT_COLOR("accentColor"),
    PUBLISH_DATE("publishDate"),
    USER_INFO_OBJECT("userInfoObject"),
    PHOTO("photo"),

    PRESETS_FOLDER_TIMESTAMP("presetsFolderTimestamp"),
    PRESET_TIMESTAMP("presetTimestamp"),
    PEDAL_TIMESTAMP("pedalTimestamp"),

    RATED_IOS("ratedIOS"),
    RATED_ANDROID("ratedAndroid"),
    LAST_FEEDBACK_DATE("lastFeedbackDate"),

    CREATED_AT("createdAt"),

    /**
     * The backslash stops Kotlin from treating $or as a string template, so the stored value is
     * the literal "$or".
     */
    OR("\$or"),
    IN("\$in");

    /**
     * Returns the wire key instead of the entry name, so OBJECT_ID prints as "objectId".
     */
    override fun toString(): String {
        return fieldName
    }
}
