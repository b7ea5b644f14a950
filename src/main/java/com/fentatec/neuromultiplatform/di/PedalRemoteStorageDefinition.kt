/*
 * Koin definition producing a PedalRemoteStorageImpl; its only dependency, queryApi, is resolved
 * from the current scope by the constructor's parameter type, and the passed parameters are not
 * consulted.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PedalRemoteStorageDefinition : Function2<Scope, ParametersHolder, PedalRemoteStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PedalRemoteStorage = PedalRemoteStorageImpl(queryApi = scope.get())
}
