/*
 * Turns the app settings flow into a flow of the user's auth. Each settings value maps to a
 * UserAuth or to null. A callback form collects that flow into a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.fentatec.neuromultiplatform.domain.entities.community.UserAuth
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAuthUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    // Emits the current user's auth only when both user id and session token are present
    fun execute(): Flow<UserAuth?> = appSettingsRepo.appSettings
        .map {
            // The settings value itself may be null, so the safe calls make both fields null in
            // that case.
            val userId = it?.currentUserId
            val sessionToken = it?.sessionToken

            // Example: a settings value with a user id but no token emits null. A later value with
            // both fields emits a UserAuth, because map runs once per upstream emission.
            when {
                userId == null -> null
                sessionToken == null -> null
                else -> UserAuth(userId, sessionToken)
            }
        }

    fun execute(
        onEach: (UserAuth?) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute().collect(onEach, onCompletion)

}
