package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for StorePedalRemoteStorage. Lookup parameters are ignored.
 */
object StorePedalRemoteStorageFactory : Function2<@ParameterName(name = "\$this\$single") Scope,
        @ParameterName(name = "it") ParametersHolder, StorePedalRemoteStorage> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): StorePedalRemoteStorage = StorePedalRemoteStorageImpl(
        parseQuery = single.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
