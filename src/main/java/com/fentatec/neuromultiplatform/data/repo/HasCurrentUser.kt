/*
 * True exactly when a user object is present, so null means there is no current user.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.User

internal fun hasCurrentUser(user: User?) = user != null
