package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.MixPanelAnalytics
import com.fentatec.neuromultiplatform.data.parse.core.ParseAuthorization
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.AuthorizationApi
import com.fentatec.neuromultiplatform.data.parse.endpoint.MixPanelAnalyticsApi
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.data.repo.FileDownloadRepoImpl
import com.fentatec.neuromultiplatform.data.storage.remote_storage.app_settings.AppSettingsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.comment.CommentRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.community.CommunityRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware.DeviceFirmwareRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pack.PacksRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore.PedalMainStoreRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library.LibraryPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published.PublishedPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist.StoreArtistRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorage
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo

import de.jensklingenberg.ktorfit.Ktorfit

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val parseModule = module {
    // Built once when the module is defined, not per lookup. Every Ktorfit service and
    // FileDownloadRepoImpl share this one client and its connection pool.
    val ktorClient = HttpClient {
        install(ContentNegotiation) {
            // Extra fields in server responses are skipped instead of failing decoding, so the
            // backend can add fields without breaking older clients.
            json(Json { ignoreUnknownKeys = true })
        }
    }
    // The trailing slash keeps relative endpoint paths resolving under /parse/ rather than
    // replacing that last segment.
    val ktorfit = Ktorfit.Builder()
        .baseUrl("https://backend.example/parse/")
        .httpClient(ktorClient)
        .build()

    // Koin builds each single lazily on first lookup, so the order of these definitions does not
    // matter. A dependency only has to be registered in some loaded module by the time it is first
    // requested.
    single<ParseSessionTokenStorage> { ParseSessionTokenStorage(get()) }
    // create() takes its service type from the single's type argument, so each line yields a
    // different API implementation.
    single<AuthorizationApi> { ktorfit.create() }
    single<MixPanelAnalyticsApi> { ktorfit.create() }
    single<QueryApi> { ktorfit.create() }
    single<FileDownloadRepo> { FileDownloadRepoImpl(ktorClient) }
    single<ParseAuthorization> { ParseAuthorization(get(), get()) }
    single<MixPanelAnalytics> { MixPanelAnalytics(get()) }
    // singleOf fills each constructor parameter from the graph by type, the same as writing get()
    // per parameter.
    singleOf(::ParseQuery)

    single<ProfileRemoteStorage> { ProfileRemoteStorage(get()) }
    single<PublishedPresetRemoteStorage> { PublishedPresetRemoteStorage(get()) }
    single<PedalRemoteStorage> { PedalRemoteStorage(get()) }
    single<PedalTypeRemoteStorage> { PedalTypeRemoteStorage(get()) }
    single<PresetsFolderRemoteStorage> { PresetsFolderRemoteStorage(get()) }
    single<LibraryPresetRemoteStorage> { LibraryPresetRemoteStorage(get()) }
    single<CommentRemoteStorage> { CommentRemoteStorage(get()) }
    single<CommunityRemoteStorage> { CommunityRemoteStorage(get()) }
    single<AppSettingsRemoteStorage> { AppSettingsRemoteStorage(get()) }

    single<PacksRemoteStorage> { PacksRemoteStorage(get()) }
    single<StoreArtistRemoteStorage> { StoreArtistRemoteStorage(get()) }
    single<PedalMainStoreRemoteStorage> { PedalMainStoreRemoteStorage(get()) }
    single<StorePedalRemoteStorage> { StorePedalRemoteStorage(get()) }
    single<PedalStoreDetailsRemoteStorage> { PedalStoreDetailsRemoteStorage(get()) }
    single<DeviceFirmwareRemoteStorage> { DeviceFirmwareRemoteStorage(get()) }
}
