package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.app.PlatformType
import com.fentatec.neuromultiplatform.app.getPlatform
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateInfo
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateStatus
import com.fentatec.neuromultiplatform.infrastructure.file.UpdateFileManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case for checking the launcher auto-update status (Windows only)
 */
class CheckLauncherUpdateStatusUseCase {

    // Result returned on non-Windows platforms
    private val noUpdateInfo = LauncherUpdateInfo(
        status = LauncherUpdateStatus.NO_UPDATE,
        tempFilePath = null,
        hasUpdate = false
    )

    /**
     * Checks the current auto-update status by reading the update files
     * @return LauncherUpdateInfo with current status
     */
    suspend fun execute(): LauncherUpdateInfo = withContext(Dispatchers.IO) {
        // Only Windows supports launcher auto-updates
        if (getPlatform().type != PlatformType.WINDOWS) {
            // On other platforms no update files are read, and callers always get the shared
            // NO_UPDATE result with no pack id.
            return@withContext noUpdateInfo
        }

        // Each call gets a manager from the factory, and this class keeps no file state between
        // calls.
        val updateFileManager = UpdateFileManagerFactory.create()
        updateFileManager.readUpdateStatus()
    }

    /**
     * Sets an update flag
     * @param status The status to set
     */
    suspend fun setUpdateStatus(status: LauncherUpdateStatus) = withContext(Dispatchers.IO) {
        // On other platforms the write is silently skipped, and the caller gets no signal that it
        // was ignored.
        if (getPlatform().type != PlatformType.WINDOWS) return@withContext

        val updateFileManager = UpdateFileManagerFactory.create()
        updateFileManager.writeUpdateFlag(status)
    }

    /**
     * Clears the update flags
     */
    suspend fun clearUpdateFlags() = withContext(Dispatchers.IO) {
        // Clearing does nothing on other platforms, matching the guard in execute and
        // setUpdateStatus.
        if (getPlatform().type != PlatformType.WINDOWS) return@withContext

        val updateFileManager = UpdateFileManagerFactory.create()
        updateFileManager.clearUpdateFlags()
    }

}
