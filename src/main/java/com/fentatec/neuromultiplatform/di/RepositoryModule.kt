/*
 * Registers the repositories, storages, device helpers, GraphQL client and a few use cases in one
 * Koin module. Each single is built the first time it is looked up and is then shared, while the
 * three factories at the end build a new instance on every lookup. SceneRepo and
 * RateAppSynchronizer set createdAtStart, so Koin builds them at startup even if nothing asks for
 * them. Each plain get() is resolved from the type of the constructor parameter it fills, and the
 * dispatcher arguments are chosen by DispatcherQualifier. The store client and the Trs choice read
 * backend settings when those singles are first built.
 */
package com.fentatec.neuromultiplatform.di

import com.apollographql.apollo3.ApolloClient
import com.fentatec.neuromultiplatform.data.parse.backendSetting
import com.fentatec.neuromultiplatform.data.repo.AuthRepoImpl
import com.fentatec.neuromultiplatform.data.repo.CommentRepoImpl
import com.fentatec.neuromultiplatform.data.repo.CommunityRepoImpl
import com.fentatec.neuromultiplatform.data.repo.EditorRepoImpl
import com.fentatec.neuromultiplatform.data.repo.FilterRepoImpl
import com.fentatec.neuromultiplatform.data.repo.FirmwareRepoImpl
import com.fentatec.neuromultiplatform.data.repo.LibraryPresetsRepoImpl
import com.fentatec.neuromultiplatform.data.repo.MixPanelAnalyticsRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PacksRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PedalMainStoreRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PedalRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PedalStoreDetailsRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PedalTypeRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PresetsFolderRepoImpl
import com.fentatec.neuromultiplatform.data.repo.ProfileRepoImpl
import com.fentatec.neuromultiplatform.data.repo.PublishedPresetRepoImpl
import com.fentatec.neuromultiplatform.data.repo.RateAppRequestRepoImpl
import com.fentatec.neuromultiplatform.data.repo.SceneRepoImpl
import com.fentatec.neuromultiplatform.data.repo.StoreArtistRepoImpl
import com.fentatec.neuromultiplatform.data.repo.StoreCartRepoImpl
import com.fentatec.neuromultiplatform.data.repo.StorePedalRepoImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app.RateAppTriggerLocalStorage
import com.fentatec.neuromultiplatform.data.synchronizer.RateAppSynchronizer
import com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app.RateAppTriggerLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing.MarketingRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing.MarketingRemoteStorageImpl
import com.fentatec.neuromultiplatform.data.storage.remote_storage.store_cart.StoreCartRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.store_cart.StoreCartRemoteStorageImpl
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.interfaces.CommentRepo
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo
import com.fentatec.neuromultiplatform.domain.interfaces.FirmwareRepo
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.MixPanelAnalyticsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import com.fentatec.neuromultiplatform.domain.interfaces.StoreArtistRepo
import com.fentatec.neuromultiplatform.domain.interfaces.StoreCartRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.CheckLauncherUpdateStatusUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetTrsSettingUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateTrsSettingsUseCase
import com.fentatec.neuromultiplatform.infrastructure.dsp.DspHelper
import com.fentatec.neuromultiplatform.infrastructure.dsp.DspHelperImpl
import com.fentatec.neuromultiplatform.infrastructure.internet.InternetConnectivity
import com.fentatec.neuromultiplatform.infrastructure.repositories.GlobalEditorRepoImpl
import com.fentatec.neuromultiplatform.infrastructure.trs.StandInTrs
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import com.fentatec.neuromultiplatform.infrastructure.trs.TrsImpl
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceMonitor
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Binds every repository and device helper the use cases take from Koin. Stores, storages and
 * dispatchers come from parseModule, databaseModule and coroutineDispatchersModule.
 */
val repositoryModule: Module = module {
    single<ProfileRepo> { ProfileRepoImpl() }
    single<AuthRepo> { AuthRepoImpl() }
    single<MixPanelAnalyticsRepo> { MixPanelAnalyticsRepoImpl() }
    // The qualifier picks one named dispatcher definition. An unqualified get() would ask Koin for
    // a single unnamed definition of the dispatcher type.
    single<PedalTypeRepo> { PedalTypeRepoImpl(get(), get(qualifier = DispatcherQualifier.io)) }
    // Named arguments tie each dependency to its parameter by name, so reordering the constructor
    // does not silently swap two dependencies of the same type. Trs and WiredDeviceMonitor are
    // defined further down, which is fine because Koin resolves definitions only when this lambda
    // runs, not in the order they are declared.
    single<PedalRepo> {
        PedalRepoImpl(
            storage = get(),
            profileRepo = get(),
            appSettingsRepo = get(),
            pedalLocalStorage = get(),
            pedalRemoteStorage = get(),
            pedalTypeRepo = get(),
            pedalTypeRemoteStorage = get(),
            trs = get(),
            getCurrentUserIdUseCase = get(),
            wiredDeviceMonitor = get(),
            currentUserIdUseCase = get(),
            updateTrsSettingsUseCase = get(),
            getTrsSettingsUseCase = get(),
        )
    }
    // Made at start: its init registers it with PedalRepo.
    single<SceneRepo>(createdAtStart = true) { SceneRepoImpl(get()) }
    // Five dependencies are resolved by type, and the last one is the io dispatcher.
    single<PublishedPresetRepo> {
        PublishedPresetRepoImpl(get(), get(), get(), get(), get(), get(qualifier = DispatcherQualifier.io))
    }
    // This repo gets the default dispatcher, not io, so its background work runs on the pool that
    // definition provides.
    single<PacksRepo> { PacksRepoImpl(get(), get(), get(), get(qualifier = DispatcherQualifier.default)) }
    single<LibraryPresetsRepo> { LibraryPresetsRepoImpl(get(), get(), get(qualifier = DispatcherQualifier.io)) }
    // Here the dispatcher is the first argument. Each get() follows the position of its
    // constructor parameter, so a reordered constructor must be matched here.
    single<RateAppRequestRepo> { RateAppRequestRepoImpl(get(qualifier = DispatcherQualifier.io), get(), get()) }
    // This is registered under its concrete class, so only a lookup of RateAppSynchronizer itself
    // finds it. createdAtStart builds it when the container starts.
    single(createdAtStart = true) { RateAppSynchronizer(get(qualifier = DispatcherQualifier.io), get(), get()) }
    // All eight arguments are unqualified, so each constructor parameter type needs a definition
    // visible to Koin.
    single<CommunityRepo> { CommunityRepoImpl(get(), get(), get(), get(), get(), get(), get(), get()) }
    single<PresetsFolderRepo> {
        PresetsFolderRepoImpl(get(), get(), get(), get(), get(qualifier = DispatcherQualifier.io))
    }
    // This comes from the infrastructure package but is exposed as the domain GlobalEditorRepo
    // interface.
    single<GlobalEditorRepo> { GlobalEditorRepoImpl() }
    single<EditorRepo> { EditorRepoImpl(get()) }
    single<FilterRepo> { FilterRepoImpl() }
    single<PedalStoreDetailsRepo> { PedalStoreDetailsRepoImpl(get()) }
    single<CommentRepo> { CommentRepoImpl(get()) }
    // With no type argument, this and the next definition are bound only to their implementation
    // classes, so a lookup by any interface does not find them.
    single { StorePedalRepoImpl(get(), get()) }
    single { PedalMainStoreRepoImpl(get()) }
    single<StoreArtistRepo> { StoreArtistRepoImpl(get()) }
    // Being a single, the client keeps the URL it read when it was first built. A changed
    // NEURO_STORE_URL therefore takes effect only in a new Koin container.
    single {
        ApolloClient.Builder().serverUrl(backendSetting("NEURO_STORE_URL", "https://store.example/graphql")).build()
    }
    // The cart storage and repo form a chain: the repo's get() resolves this storage, and the
    // storage's get() resolves a dependency by its parameter type.
    single<StoreCartRemoteStorage> { StoreCartRemoteStorageImpl(get()) }
    single<StoreCartRepo> { StoreCartRepoImpl(get()) }
    single<FirmwareRepo> { FirmwareRepoImpl(get()) }
    single<MarketingRemoteStorage> { MarketingRemoteStorageImpl(get()) }
    single<DspHelper> { DspHelperImpl() }
    single { CheckLauncherUpdateStatusUseCase() }
    // The setting is read once, when Trs is first resolved. Only the exact value "standin" selects
    // StandInTrs, and every other value gives TrsImpl.
    single<Trs> { if (backendSetting("NEURO_TRS", "") == "standin") StandInTrs() else TrsImpl() }
    // Because this is a single, PedalRepoImpl and every other consumer in this container receive
    // the same monitor instance.
    single { WiredDeviceMonitor() } // one monitor for the library
    single { InternetConnectivity() }
    single<RateAppTriggerLocalStorage> { RateAppTriggerLocalStorageImpl() }
    // Factories build a fresh use case on each get(), so instance fields set in one are never seen
    // by another consumer.
    factory { GetCurrentUserIdUseCase() }
    factory { UpdateTrsSettingsUseCase() }
    factory { GetTrsSettingUseCase() }
}
