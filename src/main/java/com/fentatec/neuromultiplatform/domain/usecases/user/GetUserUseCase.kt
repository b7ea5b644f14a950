/*
 * Fetches the current user once from the profile repository; the !! makes a missing user throw
 * NullPointerException instead of returning null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUserUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()
    
    suspend fun execute(): User {
        return profileRepo.getCurrentUser()!!
    }
}
