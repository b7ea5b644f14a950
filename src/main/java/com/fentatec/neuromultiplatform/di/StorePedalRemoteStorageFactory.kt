/*
 * Supplies StorePedalRemoteStorage as a StorePedalRemoteStorageImpl built over the requesting
 * scope's ParseQuery; the object itself is stateless.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for StorePedalRemoteStorage. Lookup parameters are ignored.
 */
object StorePedalRemoteStorageFactory : Function2<Scope, ParametersHolder, StorePedalRemoteStorage> {
    /**
     * Every call constructs a new storage; the ParseQuery comes from the unqualified binding with
     * no parameters forwarded, and get throws if that binding is missing.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): StorePedalRemoteStorage = StorePedalRemoteStorageImpl(
        parseQuery = scope.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
