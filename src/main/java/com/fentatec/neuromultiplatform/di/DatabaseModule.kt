/*
 * Wires the app's storage layer into a Koin module: one local storage per entity type, and one
 * store per entity that combines remote and local storage with an IO coroutine dispatcher. Every
 * binding is a single, so Koin builds it on first request and returns that same instance to every
 * later request. As a result, the pedal, preset and folder stores share one ProfileLocalStorage.
 * The two schema migrations are top-level values passed into the profile and preset local
 * storages. Remote storages, the repos, AppSettingsRepo and the dispatcher are looked up by type
 * when a binding is first built, so each must be bound in the same Koin container by then or that
 * lookup throws.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library.LibraryPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.data.store.pedal_type.PedalTypeStore
import com.fentatec.neuromultiplatform.data.store.preset.PresetStore
import com.fentatec.neuromultiplatform.data.store.preset_folder.PresetsFolderStore
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo

import io.realm.kotlin.dynamic.DynamicMutableRealmObject
import io.realm.kotlin.dynamic.DynamicRealmObject
import io.realm.kotlin.migration.AutomaticSchemaMigration
import io.realm.kotlin.migration.AutomaticSchemaMigration.MigrationContext

import org.koin.dsl.module

/**
 * Realm calls this while migrating to a new schema. Every existing LibraryPresetDBTO gets
 * isCabSimEnabled = false and inputLevel = null, replacing any value carried over, so inputLevel
 * must be nullable in the new schema. newObject is null when the class is absent from the new
 * schema, and the safe call then skips it.
 */
val presetLocalStorageMigration = AutomaticSchemaMigration { migrationContext: MigrationContext ->
    migrationContext.enumerate(className = "LibraryPresetDBTO") { _: DynamicRealmObject, newObject: DynamicMutableRealmObject? ->
        newObject?.apply {
            set("isCabSimEnabled", false)
            set("inputLevel", null)
        }
    }
}

/**
 * Realm runs this while migrating to a new schema: every existing UserInfoDBTO gets
 * extendedPrecision = false, overwriting any carried-over value, so all upgraded profiles start
 * with it off. A null newObject is skipped by the safe call.
 */
val userInfoStorageMigration = AutomaticSchemaMigration { migrationContext: MigrationContext ->
    migrationContext.enumerate(className = "UserInfoDBTO") { _: DynamicRealmObject, newObject: DynamicMutableRealmObject? ->
        newObject?.apply {
            set("extendedPrecision", false)
        }
    }
}

val databaseModule = module {
    // AppSettingsRepo is resolved when this storage is first built, so building any store that
    // needs ProfileLocalStorage also requires AppSettingsRepo to be bound.
    single<ProfileLocalStorage> {
        ProfileLocalStorageImpl(
            migration = userInfoStorageMigration,
            preferences = get<AppSettingsRepo>()
        )
    }
    // Receives the LibraryPresetDBTO migration declared above; no other binding here uses it.
    single<PresetLocalStorage> {
        PresetLocalStorageImpl(
            migration = presetLocalStorageMigration
        )
    }
    // These three take no arguments, so they depend on nothing else in the container and can be
    // built in any order.
    single<PedalLocalStorage> { PedalLocalStorageImpl() }
    single<PedalTypeLocalStorage> { PedalTypeLocalStorageImpl() }
    single<PresetsFolderLocalStorage> { PresetsFolderLocalStorageImpl() }
    // The untyped get takes its type from the ioDispatcher parameter.
    // DispatcherQualifier.io picks which binding of that type is used.
    single<PedalStore> {
        PedalStore(
            pedalRemoteStorage = get<PedalRemoteStorage>(),
            pedalLocalStorage = get<PedalLocalStorage>(),
            profileLocalStorage = get<ProfileLocalStorage>(),
            profileRemoteStorage = get<ProfileRemoteStorage>(),
            pedalTypeRepo = get<PedalTypeRepo>(),
            ioDispatcher = get(qualifier = DispatcherQualifier.io)
        )
    }
    // Unlike the other stores, this one takes no profile storages and no PedalTypeRepo, only its
    // own remote and local storage plus the dispatcher.
    single<PedalTypeStore> {
        PedalTypeStore(
            pedalTypeRemoteStorage = get<PedalTypeRemoteStorage>(),
            pedalTypeLocalStorage = get<PedalTypeLocalStorage>(),
            ioDispatcher = get(qualifier = DispatcherQualifier.io)
        )
    }
    // The remote side is resolved as LibraryPresetRemoteStorage, so the library preset storage is
    // what fills the presetRemoteStorage parameter.
    single<PresetStore> {
        PresetStore(
            presetRemoteStorage = get<LibraryPresetRemoteStorage>(),
            presetLocalStorage = get<PresetLocalStorage>(),
            profileLocalStorage = get<ProfileLocalStorage>(),
            profileRemoteStorage = get<ProfileRemoteStorage>(),
            pedalTypeRepo = get<PedalTypeRepo>(),
            ioDispatcher = get(qualifier = DispatcherQualifier.io)
        )
    }
    // Shares the single ProfileLocalStorage and ProfileRemoteStorage instances with PedalStore and
    // PresetStore, but needs no PedalTypeRepo.
    single<PresetsFolderStore> {
        PresetsFolderStore(
            folderRemoteStorage = get<PresetsFolderRemoteStorage>(),
            folderLocalStorage = get<PresetsFolderLocalStorage>(),
            profileLocalStorage = get<ProfileLocalStorage>(),
            profileRemoteStorage = get<ProfileRemoteStorage>(),
            ioDispatcher = get(qualifier = DispatcherQualifier.io)
        )
    }
}
