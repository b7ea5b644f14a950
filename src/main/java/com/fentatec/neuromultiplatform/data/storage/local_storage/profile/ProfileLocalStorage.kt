/*
 * Contract for keeping the user profile locally: observing the current user, saving it, and wiping
 * it.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.profile

import com.fentatec.neuromultiplatform.domain.entities.community.User
import kotlinx.coroutines.flow.Flow

interface ProfileLocalStorage {
    val currentUser: Flow<User?>

    suspend fun saveUserData(user: User)

    suspend fun clear()
}
