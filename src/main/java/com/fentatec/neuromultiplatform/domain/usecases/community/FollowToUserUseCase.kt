/*
 * Follows the given user through the community repository and then runs FetchCurrentUserUseCase,
 * holding one shared mutex for both steps so calls never overlap. The repository's result is
 * returned, and the fetch's result is discarded.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import com.fentatec.neuromultiplatform.domain.usecases.user.FetchCurrentUserUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object FollowToUserUseCase : KoinComponent
{
    private val communityRepo: CommunityRepo = get()
    private val mutex = Mutex()

    @NativeCoroutines
    suspend fun  execute(targetUser: User):Result<Unit> = mutex.withLock {
         val operationResultDto= communityRepo.followToUser(targetUser)
        // Runs after every follow attempt, whatever its outcome, because the follow result is not
        // checked first.
        FetchCurrentUserUseCase().execute()
        return@withLock operationResultDto
    }

}
