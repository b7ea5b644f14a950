/*
 * Exposes a user lookup as a Flow of Results from the profile repository. The callback overload
 * collects that same Flow and returns a Cancellable that stops the collection.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetUserByIdUseCase: KoinComponent {
    private val profileRepo: ProfileRepo = get()

    /**
     * Each emitted element goes through !!, so a null element from the repository throws inside
     * the Flow rather than reaching the collector.
     */
    @NativeCoroutines
    fun execute(userId: String): Flow<Result<User?>> = profileRepo.getUserById(userId).map { it!! }

    /**
     * The same userId goes to the Flow overload, and each call starts its own collection.
     */
    fun execute(userId: String, onEach: (Result<User?>) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable =
        execute(userId).collect(onEach, onCompletion)
}
