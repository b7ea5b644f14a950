/*
 * Supplies PedalMainStoreRemoteStorage by wrapping the scope's ParseQuery in a new
 * PedalMainStoreRemoteStorageImpl. ParseQuery is its only dependency, resolved without a
 * qualifier.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore.PedalMainStoreRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore.PedalMainStoreRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for PedalMainStoreRemoteStorage. Its ParametersHolder is ignored, so nothing
 * passed at lookup changes the result.
 */
object PedalMainStoreRemoteStorageFactory : Function2<Scope, ParametersHolder, PedalMainStoreRemoteStorage>
{
    /**
     * Each invoke returns a new storage object; if the scope has no unqualified ParseQuery
     * binding, get throws and the lookup fails.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ):PedalMainStoreRemoteStorage = PedalMainStoreRemoteStorageImpl(
        parseQuery = scope.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
