/*
 * Extracts a user's id, yielding null when the user itself is null.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.User

internal object UserIdSelector : (User?) -> String? {
    override fun invoke(user: User?): String? = user?.id
}
