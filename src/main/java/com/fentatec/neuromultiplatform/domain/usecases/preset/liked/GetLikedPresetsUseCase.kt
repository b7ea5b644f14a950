package com.fentatec.neuromultiplatform.domain.usecases.preset.liked

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * 获取用户喜欢的音色列表的用例。
 *
 * 该用例通过 [PublishedPresetRepo] 获取点赞的音色列表，
 * 接收一个音色 ID 列表作为参数，返回对应的音色实体列表。
 *
 * 支持两种调用方式：
 * 1. 使用 [Result] 返回结果。
 * 2. 使用回调：onSuccess、onError。
 *
 * @constructor 使用注入的 [PublishedPresetRepo] 实现
 * @see PublishedPresetRepo.getLikedPresets
 */
class GetLikedPresetsUseCase : KoinComponent {
    // 注入的音色仓库实现，用于获取点赞音色列表
    private val presetRepo: PublishedPresetRepo = get()

    /**
     * 执行方式一：根据给定的音色ID列表获取音色。
     *
     * @param presetsId 点赞音色的 ID 列表
     * @return [Result] 包含音色列表的结果封装
     */
    @NativeCoroutines
    suspend fun execute(
        presetsId: ImmutableList<String>,
    ): Result<ImmutableList<Preset>> =
        presetRepo.getLikedPresets(presetsId)!!

    /**
     * 执行方式二：根据给定的音色ID列表获取音色，提供成功和失败的回调处理。
     *
     * @param presetsId 点赞音色的 ID 列表
     * @param onSuccess 成功回调，返回获取到的音色列表
     * @param onError 错误回调，返回错误实体
     */
    suspend fun execute(
        presetsId: ImmutableList<String>,
        onSuccess: (ImmutableList<Preset>) -> Unit,
        onError: (ErrorEntity) -> Unit,
    ) {
        // With a single argument this resolves to the Result overload, not back to this method. On
        // success the list is passed on unchanged; on failure only the ErrorEntity reaches
        // onError. An empty presetsId is forwarded as is, so its outcome depends on the
        // repository.
        when (val result = execute(
            presetsId = presetsId
        )) {
            is Result.Success -> onSuccess(result.value!!)
            is Result.Error -> onError(result.error)
        }
    }
}
