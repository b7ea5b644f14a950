package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for ProfileRemoteStorage. Lookup parameters are ignored.
 */
object ProfileRemoteStorageFactory : Function2<@ParameterName(name = "\$this\$single") Scope,
        @ParameterName(name = "it") ParametersHolder, ProfileRemoteStorage> {
    override fun invoke(
        single: Scope,
        it: ParametersHolder,
    ): ProfileRemoteStorage = ProfileRemoteStorageImpl(
        parseQuery = single.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
