/*
 * Builds an AppSettingsRemoteStorageImpl for Koin as a definition function, pulling both
 * constructor dependencies from the resolving scope by their parameter types; the supplied
 * ParametersHolder is ignored, so callers cannot pass arguments.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AppSettingsRemoteStorageDefinition : Function2<Scope, ParametersHolder, AppSettingsRemoteStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppSettingsRemoteStorage =
            AppSettingsRemoteStorageImpl(
                    parseQuery = scope.get(),
                    appSettingsRepo = scope.get(),
            )
}
