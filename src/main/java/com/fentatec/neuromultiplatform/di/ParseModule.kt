/*
 * Builds the Koin module for the Parse backend layer: one Ktor HttpClient configured for JSON and
 * strict status checks is created when this module value is built, wrapped in a Ktorfit instance
 * rooted at parseBaseUrl(), and shared by the factories below. The Ktorfit-backed API singles feed
 * the Parse core services and remote storages, which are resolved from the same Koin graph.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.parse.core.MixPanelAnalytics
import com.fentatec.neuromultiplatform.data.parse.core.ParseAuthorization
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.endpoint.AuthorizationApi
import com.fentatec.neuromultiplatform.data.parse.endpoint.MixPanelAnalyticsApi
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware.DeviceFirmwareRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore.PedalMainStoreRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorage
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.data.repo.AppSettingsRepoImpl
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.module
import org.koin.core.module.Module
import com.fentatec.neuromultiplatform.data.parse.parseBaseUrl

val parseModule: Module = module {
    // The same client instance goes both to Ktorfit and to FileDownloadRepoFactory, so the
    // settings installed here apply to requests from both.
    val ktorClient = HttpClient {
        // Non-2xx answers throw ResponseException, which ParseApiWrapper maps to an ErrorEntity.
        expectSuccess = true
        install(ContentNegotiation) {
            // With ignoreUnknownKeys, response fields absent from the serializable classes are
            // skipped instead of failing decoding with a SerializationException.
            json(Json { ignoreUnknownKeys = true })
        }
    }
    // parseBaseUrl() is evaluated once here, and Ktorfit resolves every relative endpoint path
    // against it.
    val ktorfit = Ktorfit.Builder()
        .baseUrl(parseBaseUrl())
        .httpClient(ktorClient)
        .build()

    // Koin builds each single lazily on first lookup, so the order of these definitions does not
    // matter. A dependency only has to be registered in some loaded module by the time it is first
    // requested. The definition objects are Function2 values matching Koin's
    // Scope.(ParametersHolder) -> T definition type.
    single<AppSettingsRepo> { AppSettingsRepoImpl() } // the session token lives in the settings
    // Without an explicit type argument, Koin binds this single under the return type inferred
    // from the definition, so lookups must request that exact type.
    single(definition = ParseSessionTokenStorageDefinition)
    // Each API factory receives the shared Ktorfit instance, so all endpoints use the same base
    // URL and client.
    single<AuthorizationApi>(definition = AuthorizationApiFactory(ktorfit))
    single<MixPanelAnalyticsApi>(definition = MixPanelAnalyticsApiFactory(ktorfit))
    single<QueryApi>(definition = QueryApiFactory(ktorfit))
    single<FileDownloadRepo>(definition = FileDownloadRepoFactory(ktorClient))
    // These definitions are referenced as values without a call, unlike ParseQueryFactory(), which
    // is constructed here.
    single<ParseAuthorization>(definition = ParseAuthorizationFactory)
    single<MixPanelAnalytics>(definition = MixPanelAnalyticsFactory)
    single<ParseQuery>(definition = ParseQueryFactory())

    single<ProfileRemoteStorage>(definition = ProfileRemoteStorageFactory)
    single(definition = PublishedPresetRemoteStorageDefinition)
    single(definition = PedalRemoteStorageDefinition)
    single(definition = PedalTypeRemoteStorageDefinition)
    single(definition = PresetsFolderRemoteStorageDefinition)
    single(definition = LibraryPresetRemoteStorageDefinition)
    single(definition = CommentRemoteStorageDefinition)
    single(definition = CommunityRemoteStorageDefinition)
    single(definition = AppSettingsRemoteStorageDefinition)

    single(definition = PacksRemoteStorageDefinition)
    single(definition = StoreArtistRemoteStorageDefinition)
    // Explicit type arguments bind these singles to the storage interfaces, so consumers request
    // the interface type.
    single<PedalMainStoreRemoteStorage>(definition = PedalMainStoreRemoteStorageFactory)
    single<StorePedalRemoteStorage>(definition = StorePedalRemoteStorageFactory)
    single<PedalStoreDetailsRemoteStorage>(definition = PedalStoreDetailsRemoteStorageFactory)
    single<DeviceFirmwareRemoteStorage>(definition = DeviceFirmwareRemoteStorageFactory)
}
