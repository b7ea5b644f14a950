package com.fentatec.neuromultiplatform.domain.usecases.preset.liked

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * 获取当前用户喜欢的音色列表流的用例。
 *
 * 返回的是一个 [Flow] 类型，用于持续监听用户点赞音色状态的变化。
 *
 * @constructor 使用注入的 [PublishedPresetRepo] 实现
 * @see PublishedPresetRepo.getCurrentUserLikedPresetsFlow
 */
class GetCurrentUserLikedPresetsFlowUseCase : KoinComponent {
    /** 用于获取用户点赞音色流的仓库实现 */
    private val presetRepo: PublishedPresetRepo = get()

    /**
     * 执行获取点赞音色流。
     *
     * @return [Flow]，持续监听点赞音色列表的变化
     */
    @NativeCoroutines
    fun execute(): Flow<DataState<ImmutableList<Preset>>> =
        presetRepo.getCurrentUserLikedPresetsFlow()
}
