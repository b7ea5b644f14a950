/*
 * Wraps the repository's sync of the current user's liked presets in a Koin-injected use case,
 * with a suspend execute marked @NativeCoroutines for native callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.liked

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * 同步当前用户的点赞音色列表的用例。
 *
 * @constructor 使用注入的 [PublishedPresetRepo] 实现
 * @see PublishedPresetRepo.syncCurrentUserLikedPresets
 */
class SyncCurrentUserLikedPresetsUseCase : KoinComponent {
    // 音色仓库实现，用于执行同步操作
    private val presetRepo: PublishedPresetRepo = get()

    /**
     * 执行同步当前用户的点赞音色列表操作。
     */
    @NativeCoroutines
    suspend fun execute() {
        // No result is returned, so callers learn only that the suspend call finished; any
        // exception from the repository reaches them unchanged.
        presetRepo.syncCurrentUserLikedPresets()
    }
}
