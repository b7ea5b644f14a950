package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * 更新用户音色库中音色信息的用例。
 *
 * 使用 Clock 设置 [Preset.updatedAt]，用于记录信息修改时间。
 *
 * @constructor 注入音色库仓库
 * @see LibraryPresetsRepo.updatePresetInfo
 */
class UpdateLibraryPresetInfoUseCase : KoinComponent {
    // 音色库仓库，用于保存修改后的音色信息
    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * 执行方式一：以当前时间作为信息修改时间，更新传入的音色信息。
     */
    suspend fun execute(
        preset: Preset,
    ): Result<Unit> {
        // Epoch seconds taken once per call, so the saved time is when this update ran, not
        // any value the caller's preset already carried.
        val now = Clock.System.now().epochSeconds
        // copy builds a new instance, leaving the caller's preset unchanged; only
        // updatedAt differs in what is saved.
        val updatedPreset = preset.copy(
            updatedAt = now,
        )
        return presetRepo.updatePresetInfo(updatedPreset)
    }

    /**
     * 执行方式二（回调）：更新传入的音色信息。
     */
    suspend fun execute(
        preset: Preset,
        onSuccess: () -> Unit,
        onError: (ErrorEntity) -> Unit,
    ) {
        // Delegates to the Result overload, so the timestamp is set in one place; exactly one
        // callback runs per call.
        when (val result = execute(preset)) {
            is Result.Success -> {
                onSuccess()
            }
            is Result.Error -> {
                onError(result.error)
            }
        }
    }
}
