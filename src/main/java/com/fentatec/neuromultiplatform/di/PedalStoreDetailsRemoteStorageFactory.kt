/*
 * Supplies PedalStoreDetailsRemoteStorage by wrapping the ParseQuery held in the requesting scope;
 * as an object it keeps no state between lookups.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for PedalStoreDetailsRemoteStorage. Lookup parameters are ignored.
 */
object PedalStoreDetailsRemoteStorageFactory : Function2<Scope, ParametersHolder, PedalStoreDetailsRemoteStorage> {
    /**
     * A new Impl is built per call, with ParseQuery fetched unqualified and without forwarded
     * parameters; a missing binding makes get throw.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PedalStoreDetailsRemoteStorage = PedalStoreDetailsRemoteStorageImpl(
        parseQuery = scope.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )

}
