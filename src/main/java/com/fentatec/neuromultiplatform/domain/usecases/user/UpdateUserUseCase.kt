/*
 * Rewrites each non-empty social link of the user to a fixed host plus its last path segment,
 * turning empty or null links into null. It then saves the copy through the Koin-resolved
 * ProfileRepo and returns that call's Result, asserted non-null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateUserUseCase(): KoinComponent {
    /**
     * Resolved from Koin when the instance is created, not on each call.
     */
    private val profileRepo: ProfileRepo = get()

    // Normalizes social links to the canonical host, keeping only the last path segment (the handle)
    suspend fun execute(
        user: User,
    ): Result<Unit> = profileRepo.updateCurrentUser(
        user = user.copy(
            info = user.info.copy(
                twitterUrl = if (!user.info.twitterUrl.isNullOrEmpty()) "$TWITTER_LINK/${user.info.twitterUrl.trimEnd('/').split("/").last()}" else null,
                instagramUrl = if (!user.info.instagramUrl.isNullOrEmpty()) "$INSTAGRAM_LINK/${user.info.instagramUrl.trimEnd('/').split("/").last()}" else null,
                tikTokUrl = if (!user.info.tikTokUrl.isNullOrEmpty()) "$TIKTOK_LINK/${user.info.tikTokUrl.trimEnd('/').split("/").last()}" else null
            )
        )
    )!!

    private companion object {
        @Deprecated("") const val TWITTER_LINK = "https://x.com"
        @Deprecated("") const val INSTAGRAM_LINK = "https://instagram.com"
        @Deprecated("") const val TIKTOK_LINK = "https://tiktok.com"
    }
}
