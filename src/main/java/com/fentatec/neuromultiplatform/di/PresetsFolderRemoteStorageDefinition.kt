/*
 * Koin definition function for the presets-folder remote storage: each invocation creates a new
 * PresetsFolderRemoteStorageImpl, with queryApi resolved from the supplied scope and the
 * ParametersHolder left unused.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorageImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PresetsFolderRemoteStorageDefinition : Function2<Scope, ParametersHolder, PresetsFolderRemoteStorage>{
    override fun invoke(scope: Scope, parameters: ParametersHolder): PresetsFolderRemoteStorage {
        return PresetsFolderRemoteStorageImpl(
                queryApi = scope.get()
        )
    }
}
