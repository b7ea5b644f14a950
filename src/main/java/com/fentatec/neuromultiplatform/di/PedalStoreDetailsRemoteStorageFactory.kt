package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for PedalStoreDetailsRemoteStorage. Lookup parameters are ignored.
 */
object PedalStoreDetailsRemoteStorageFactory : Function2<@ParameterName(name = "\$this\$single") Scope,
        @ParameterName(name = "it") ParametersHolder, PedalStoreDetailsRemoteStorage> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): PedalStoreDetailsRemoteStorage = PedalStoreDetailsRemoteStorageImpl(
        parseQuery = single.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )

}
