/*
 * Builds a PublishedPresetRemoteStorageImpl for Koin from a ParseQuery and the io-qualified
 * CoroutineDispatcher, both fetched from the resolving scope.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published.PublishedPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published.PublishedPresetRemoteStorageImpl
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PublishedPresetRemoteStorageDefinition : Function2<Scope, ParametersHolder, PublishedPresetRemoteStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PublishedPresetRemoteStorage {
        // The explicit type arguments drive Koin's lookup, since these locals have no declared
        // type from which get could infer what to resolve.
        val parseQuery = scope.get<ParseQuery>()
        val ioDispatcher = scope.get<CoroutineDispatcher>(DispatcherQualifier.io)
        return PublishedPresetRemoteStorageImpl(
                parseQuery,
                ioDispatcher
        )
    }
}
