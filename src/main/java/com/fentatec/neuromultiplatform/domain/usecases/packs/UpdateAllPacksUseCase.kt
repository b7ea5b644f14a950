/*
 * Refreshes all packs through the packs repository, passing an admin flag taken from the profile
 * repository's current user and returning the repository's Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateAllPacksUseCase : KoinComponent {
    private val packsRepo: PacksRepo = get()
    private val profileRepo: ProfileRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        val currentUser = profileRepo.getCurrentUser()
        // A missing current user, or a null isAdmin, counts as non-admin, so the update still runs
        // with false instead of failing.
        val isAdmin = currentUser?.isAdmin ?: false
        return packsRepo.updateAllPacks(isAdmin)
    }
}
