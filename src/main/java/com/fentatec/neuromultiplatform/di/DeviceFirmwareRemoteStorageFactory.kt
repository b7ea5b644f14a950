/*
 * Turns a Koin lookup of DeviceFirmwareRemoteStorage into a new DeviceFirmwareRemoteStorageImpl,
 * taking both constructor arguments from the requesting scope. As an object it keeps no state
 * between lookups.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware.DeviceFirmwareRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware.DeviceFirmwareRemoteStorageImpl
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for DeviceFirmwareRemoteStorage. It needs two unqualified bindings in the scope:
 * ParseQuery and FileDownloadRepo.
 */
object DeviceFirmwareRemoteStorageFactory : Function2<Scope, ParametersHolder, DeviceFirmwareRemoteStorage> {
    /**
     * Arguments are evaluated in the order written, so ParseQuery is resolved before
     * FileDownloadRepo; if either binding is missing, get throws and nothing is built.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): DeviceFirmwareRemoteStorage = DeviceFirmwareRemoteStorageImpl(
        parseQuery = scope.get(
            clazz = ParseQuery::class,
            qualifier = null,
            parameters = null,
        ),
        fileDownloadRepo = scope.get(
            clazz = FileDownloadRepo::class,
            qualifier = null,
            parameters = null,
        ),
    )
}
