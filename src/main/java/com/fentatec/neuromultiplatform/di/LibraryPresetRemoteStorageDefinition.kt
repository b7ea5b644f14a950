/*
 * Koin definition that builds a LibraryPresetRemoteStorageImpl from the resolving scope: queryApi
 * is found by its type, while the dispatcher is looked up under the io qualifier, so an
 * unqualified dispatcher binding would not satisfy it.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library.LibraryPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library.LibraryPresetRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LibraryPresetRemoteStorageDefinition : Function2<Scope, ParametersHolder, LibraryPresetRemoteStorage>{
    override fun invoke(scope: Scope, parameters: ParametersHolder): LibraryPresetRemoteStorage = LibraryPresetRemoteStorageImpl(
            queryApi = scope.get(),
            ioDispatcher = scope.get(
                    qualifier = DispatcherQualifier.io
            )
    )
}
