package com.fentatec.neuromultiplatform.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each single is created lazily on first request and then reused, so the order of declarations
 * here does not matter.
 */
val parseModule: Module = module {
    // The definition objects are Function2 values matching Koin's Scope.(ParametersHolder) -> T
    // definition type.
    single(definition = ParseSessionTokenStorageDefinition)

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
}
