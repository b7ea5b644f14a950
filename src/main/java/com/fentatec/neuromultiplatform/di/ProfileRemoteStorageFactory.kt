/*
 * Supplies ProfileRemoteStorage as a ProfileRemoteStorageImpl over the scope's ParseQuery, which
 * is its sole dependency.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for ProfileRemoteStorage. Lookup parameters are ignored.
 */
object ProfileRemoteStorageFactory : Function2<Scope, ParametersHolder, ProfileRemoteStorage> {
    /**
     * Null is passed for both qualifier and parameters, so only the default ParseQuery binding is
     * used, and get throws if none exists.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ProfileRemoteStorage = ProfileRemoteStorageImpl(
        parseQuery = scope.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
