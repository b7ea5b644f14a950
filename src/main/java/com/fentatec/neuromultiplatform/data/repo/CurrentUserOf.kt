/*
 * Builds the user shown as current: null stays null, admin comes from the configured admin
 * usernames matched against the real name, and a guest is then shown as "Guest".
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.entities.community.User

internal fun currentUserOf(
    user: User?,
    isGuest: Boolean,
    appSettings: AppSettings
): User? {
    val adminUsers = appSettings.appConfig.adminUsernames
    val isAdmin = adminUsers.contains(user?.userName)
    return user?.copy(
        userName = if (isGuest) "Guest" else user.userName,
        isAdmin = isAdmin
    )
}
