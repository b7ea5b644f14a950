/*
 * Builds a ParseSessionTokenStorage for Koin from an AppSettingsRepo and the io-qualified
 * CoroutineDispatcher, both resolved from the calling scope before construction.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ParseSessionTokenStorageDefinition : Function2<Scope, ParametersHolder, ParseSessionTokenStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ParseSessionTokenStorage {
        val appSettingsRepo = scope.get<AppSettingsRepo>()
        val ioDispatcher = scope.get<CoroutineDispatcher>(DispatcherQualifier.io)
        // The arguments are positional here, so their order must match the constructor's parameter
        // order.
        return ParseSessionTokenStorage(
                appSettingsRepo,
                ioDispatcher
        )
    }
}
