package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.User

// Treats two users as the same when their ids match.
internal object SameUserId : Function2<User, User, Boolean> {
    override
    /**
     * Only ids are compared, so users differing in other fields count as equal.
     */
    operator fun invoke(old: User, new: User): Boolean {
        return old.id == new.id
    }
}
