/*
 * Exposes the current user as a non-null stream in three forms: a Flow, a callback subscription
 * returning a Cancellable, or a one-shot suspend lookup; the last two build on the Flow.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUserFlowUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()
    
    @NativeCoroutines
    fun execute(): Flow<User> {
        // Null emissions are dropped, so collectors wait until a user is present.
        return profileRepo.currentUserFlow.filterNotNull()
    }
    
    fun execute(onEach: (User) -> Unit, onCompletion: (Throwable?) -> Unit) : Cancellable {
        return execute().collect(onEach, onCompletion)
    }

    /**
     * passes the first user of the flow to [onGetUser], or null if there is none
     */
    suspend fun execute(onGetUser: (User?) -> Unit) {
        // Suspends until the first non-null user arrives; it passes null only if the flow
        // completes first.
        onGetUser(execute().firstOrNull())
    }
}
