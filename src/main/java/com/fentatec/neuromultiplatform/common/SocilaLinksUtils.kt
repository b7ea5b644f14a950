package com.fentatec.neuromultiplatform.common

import com.fentatec.neuromultiplatform.app.SIMPLIFIED_URL_REGEX
import com.fentatec.neuromultiplatform.app.USERNAME_REGEX
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo

/**
 * True when any of the seven links has non-blank text; the text itself is not checked here.
 */
val UserInfo.hasSocialPages: Boolean
    get() = instagramUrl.isNullOrBlank().not() ||
        twitterUrl.isNullOrBlank().not() ||
        youtubeUrl.isNullOrBlank().not() ||
        websiteUrl.isNullOrBlank().not() ||
        facebookUrl.isNullOrBlank().not() ||
        tikTokUrl.isNullOrBlank().not() ||
        soundCloudUrl.isNullOrBlank().not()


/**
 * The whole untrimmed value must match, including an http or https scheme, so "example.com" or a
 * leading space gives null.
 */
val UserInfo?.webSiteLinkUrl: String?
    get() = this?.websiteUrl
        ?.let { url ->
            url.takeIf { Regex("https?:\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_\\+.~#?&//=]*)").matches(url) }
        }

val UserInfo?.youTubeSocialLinkUrl: String?
    get() {
        val youTubeUrl = this?.youtubeUrl?.trim().takeIf { it.isNullOrBlank().not() }
            ?: return null

        // The trimmed text is put into the query as is, without URL encoding.
        val fallbackLinkUrl = "https://www.youtube.com/results?search_query=$youTubeUrl"

        return when {
            youTubeUrl.isValidYoutubePath() -> if (youTubeUrl.startsWith("http", ignoreCase = true)) {
                youTubeUrl
            } else {
                "https://$youTubeUrl"
            }
            youTubeUrl.matches(SIMPLIFIED_URL_REGEX) -> "https://$youTubeUrl"
            youTubeUrl.matches(USERNAME_REGEX) -> "https://www.youtube.com/@$youTubeUrl"
            else -> fallbackLinkUrl
        }
    }

val UserInfo?.instagramSocialLinkUrl: String?
    get() {
        // A bare or @-prefixed name is used with the @ removed; anything else is parsed from a
        // URL, and no match gives null.
        val userName = this?.instagramUrl?.let { url ->
            if (url.isInstagramUsername()) url.removePrefix("@") else url.parseInstagramUsername()
        } ?: return null
        return "https://www.instagram.com/$userName"
    }

/**
 *
 * Instagram username validation using regex
 *
 *
 * ^ - Anchor to start string.
 *
 * (?:...) - Non-capture group.
 *
 * [a-zA-Z0-9_.]{1,30} - 1 to 30 of these characters allowed: letters, numbers from 0-9, underscores and periods.
 * | - alternate character
 * 1. @([a-zA-Z0-9_.]{1,30}) - username with a leading @
 * 2. [a-zA-Z0-9_.]{1,30} - bare username
 *
 * $ - Anchor to end string.
 */
fun String?.isInstagramUsername(): Boolean {
    val instagramUsernameRegex = Regex("""^(?:@([a-zA-Z0-9_.]{1,30})|[a-zA-Z0-9_.]{1,30})$""")
    return this?.matches(instagramUsernameRegex) ?: false
}

fun String.parseInstagramUsername(): String? {
    val instagramUrlRegex = Regex(
        """(?:https?:\/\/)?(?:www.)?(?:instagram)(?:.com\/)?([@a-zA-Z0-9-_.]+)""",
        RegexOption.IGNORE_CASE,
    )
    return instagramUrlRegex.find(this)?.groupValues?.getOrNull(1)
}

val UserInfo?.facebookSocialLinkUrl: String?
    get() {
        val userName = this?.facebookUrl?.let { url ->
            if (url.isFaceBookUsername()) url.removePrefix("@") else url.parseFacebookUsername()
        } ?: return null
        // Unlike the other links, this one ends with a slash.
        return "https://www.facebook.com/$userName/"
    }

/**
 * Facebook username validation using regex
 *
 * ^ - Anchor to start string.
 *
 * (?:...) - Non-capture group.
 *
 * [a-zA-Z0-9.]{5,50} - 5 to 50 of these characters allowed: letters, numbers from 0-9, and periods
 * | - alternate character
 * 1. @([a-zA-Z0-9.]{5,50}) - username with a leading @
 * 2. [a-zA-Z0-9.]{5,50} - bare username
 *
 * $ - Anchor to end string.
 */
fun String?.isFaceBookUsername(): Boolean {
    val facebookUsernameRegex = Regex("""^(?:@([a-zA-Z0-9.]{5,50})|[a-zA-Z0-9.]{5,50})$""")
    return this?.matches(facebookUsernameRegex) ?: false
}

/**
 * No period is allowed in the captured name, and a leading @ after the slash is kept.
 */
fun String.parseFacebookUsername(): String? {
    val facebookUrlRegex = Regex(
        """(?:https?:\/\/)?(?:www.)?(?:facebook)(?:.com\/)?([@a-zA-Z0-9-_]+)""",
        RegexOption.IGNORE_CASE,
    )
    return facebookUrlRegex.find(this)?.groupValues?.getOrNull(1)
}

val UserInfo?.twitterSocialLinkUrl: String?
    get() {
        // A valid handle is used exactly as entered, @ included.
        val userName = this?.twitterUrl?.let { url ->
            url.takeIf { it.isTwitterUsername() } ?: url.parseTwitterUsername()
        } ?: return null
        return "https://www.x.com/$userName"
    }

/**
 * X-handle username validation using regex
 *
 * ^ - Anchor to start string.
 *
 * (?:...) - Non-capture group.
 *
 * [a-zA-Z0-9_]{4,15} - 4 to 15 of these characters allowed: letters, numbers from 0-9, and underscores.
 * | - alternate character
 * 1. @([a-zA-Z0-9_]{4,15}) - handle with a leading @
 * 2. [a-zA-Z0-9_]{4,15} - bare handle
 *
 * $ - Anchor to end string.
 */
fun String?.isTwitterUsername(): Boolean {
    val twitterUsernameRegex = Regex("""^(?:@([a-zA-Z0-9_]{4,15})|[a-zA-Z0-9_]{4,15})$""")
    return this?.matches(twitterUsernameRegex) ?: false
}

fun String.parseTwitterUsername(): String? {
    // Accepts twitter.com or x.com, and needs ".com/" before the handle.
    val twitterUrlRegex = Regex(
        """(?:https?:\/\/)?(?:www\.)?(?:twitter|x)\.com\/([@a-zA-Z0-9-_]+)""",
        RegexOption.IGNORE_CASE,
    )
    return twitterUrlRegex.find(this)?.groupValues?.getOrNull(1)
}

val UserInfo?.soundCloudSocialLinkUrl: String?
    get() {
        // The value is not trimmed; if no name can be parsed, the raw text becomes an unencoded
        // search query.
        val soundCloudUrl = this?.soundCloudUrl?.takeIf { it.isNullOrBlank().not() }
            ?: return null

        val userName = soundCloudUrl.parseSoundCloudUsername()

        return if (userName == null) {
            "https://soundcloud.com/search?q=$soundCloudUrl"
        } else {
            "https://www.soundcloud.com/$userName"
        }
    }

fun String.parseSoundCloudUsername(): String? {
    val soundCloudUrlRegex = Regex(
        """(?:https?:\/\/)?(?:www.)?(?:soundcloud)(?:.com\/)?([@a-zA-Z0-9-_]+)""",
        RegexOption.IGNORE_CASE,
    )
    return soundCloudUrlRegex.find(this)?.groupValues?.getOrNull(1)
}

val UserInfo?.tikTokSocialLinkUrl: String?
    get() {
        val userName = this?.tikTokUrl?.let { url ->
            url.takeIf { it.isTikTokUsername() } ?: url.parseTikTokUsername()
        } ?: return null
        return "https://www.tiktok.com/$userName"
    }

/**
 * Restrictions
 *  - Must start with @
 *  - Maximum 24 characters
 *  - You can use letters, numbers, underscores (_), and periods (.)
 *  - No spaces
 *  - You must enter at least 2 characters
 */
fun String?.isTikTokUsername(): Boolean {
    // The leading @ is required, followed by 2 to 24 characters.
    val tikTokUsernameRegex = Regex("""^@[A-Za-z0-9_.]{2,24}$""")
    return this?.matches(tikTokUsernameRegex) ?: false
}

fun String.parseTikTokUsername(): String? {
    val tikTokUrlRegex = Regex(
        """(?:https?:\/\/)?(?:www.)?(?:tiktok)(?:.com\/)?([@a-zA-Z0-9-_]+)""",
        RegexOption.IGNORE_CASE,
    )
    return tikTokUrlRegex.find(this)?.groupValues?.getOrNull(1)
}

fun String.isValidYoutubePath(): Boolean =
    Regex("""^(?:https?://)?(?:www\.|m\.)?(?:youtube\.com|youtu\.be)/\S+$""", RegexOption.IGNORE_CASE).matches(this)
