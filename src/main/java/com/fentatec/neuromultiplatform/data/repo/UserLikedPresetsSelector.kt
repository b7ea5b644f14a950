/*
 * Extracts a user's liked preset ids as an immutable list, or null when there is no user.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.User

import kotlinx.collections.immutable.ImmutableList

internal object UserLikedPresetsSelector : (User?) -> ImmutableList<String>? {
    override fun invoke(user: User?): ImmutableList<String>? = user?.likedPresets
}
