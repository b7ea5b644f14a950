/*
 * Koin definition that wraps the scope's parseQuery binding in a new StoreArtistRemoteStorageImpl;
 * it has no other dependencies and ignores the ParametersHolder that Koin passes to every
 * definition.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist.StoreArtistRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist.StoreArtistRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object StoreArtistRemoteStorageDefinition : Function2<Scope, ParametersHolder, StoreArtistRemoteStorage>{
    override fun invoke(scope: Scope, parameters: ParametersHolder): StoreArtistRemoteStorage {
        return StoreArtistRemoteStorageImpl(parseQuery = scope.get())
    }
}
