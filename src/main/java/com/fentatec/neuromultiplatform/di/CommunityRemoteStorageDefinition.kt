/*
 * Creates a CommunityRemoteStorageImpl for Koin, taking queryApi by type and a coroutine
 * dispatcher from the same scope.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.community.CommunityRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.community.CommunityRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CommunityRemoteStorageDefinition : Function2<Scope, ParametersHolder, CommunityRemoteStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CommunityRemoteStorage = CommunityRemoteStorageImpl(
            queryApi = scope.get(),
            ioDispatcher = scope.get(
                    qualifier = DispatcherQualifier.io
            )
    )
}
