package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.User

// Returns true when both users have the same id and the same liked presets.
internal object LikedPresetsChangeDetector : (User?, User?) -> Boolean {
    override fun invoke(old: User?, new: User?): Boolean {
        // Two null users match on both checks, so this reports them as the same.
        val sameId = old?.id == new?.id
        val sameLikes = old?.likedPresets == new?.likedPresets
        return sameId && sameLikes
    }

}
