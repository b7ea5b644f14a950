/*
 * Supplies Koin with a PacksRemoteStorageImpl built around the scope's parseQuery dependency;
 * nothing is read from the ParametersHolder, so any parameters passed at injection are dropped.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.pack.PacksRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pack.PacksRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PacksRemoteStorageDefinition : Function2<Scope, ParametersHolder, PacksRemoteStorage> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PacksRemoteStorage = PacksRemoteStorageImpl(parseQuery = scope.get())
}
