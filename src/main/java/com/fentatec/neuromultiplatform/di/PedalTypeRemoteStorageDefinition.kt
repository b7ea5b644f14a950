/*
 * Constructs a PedalTypeRemoteStorageImpl as a Koin definition, resolving queryApi from the scope
 * in which the definition runs, so that scope must already hold a binding of the required type.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PedalTypeRemoteStorageDefinition : Function2<Scope, ParametersHolder,PedalTypeRemoteStorage>{
    override fun invoke(scope: Scope, parameters: ParametersHolder): PedalTypeRemoteStorage {
        return PedalTypeRemoteStorageImpl(
                queryApi = scope.get()
        )
    }
}
