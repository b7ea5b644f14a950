/*
 * Keeps launcher update state in the realm directory as a status file and two empty marker files,
 * one for updating now and one for updating on next launch. writeUpdateFlag creates or deletes the
 * markers and rewrites the status file, keeping an earlier TEMP_FILE line for the update statuses.
 * readUpdateStatus parses that file back into a LauncherUpdateInfo, and clearUpdateFlags deletes
 * all three files. Errors are swallowed: reading returns an ERROR result, while writing and
 * clearing only print a message.
 */
package com.fentatec.neuromultiplatform.infrastructure.file

import com.fentatec.neuromultiplatform.app.PlatformType
import com.fentatec.neuromultiplatform.app.platform
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateInfo
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateStatus
import com.fentatec.neuromultiplatform.infrastructure.realm.realmDirectoryPath
import java.io.File

class UpdateFileManager {

    /**
     * Returned when no status file exists; it has no temp path and requests no install.
     */
    private val noUpdateInfo = LauncherUpdateInfo(
        LauncherUpdateStatus.NO_UPDATE,
        null,
        false
    )

    /**
     * Returned for any exception while reading, so callers always get a value.
     */
    private val errorUpdateInfo = LauncherUpdateInfo(
        LauncherUpdateStatus.ERROR,
        null,
        false
    )

    fun readUpdateStatus(): LauncherUpdateInfo {
        return try {
            val realmDir = realmDirectoryPath()
            val statusFile = File("$realmDir/neuro_update_status.txt")

            if (!statusFile.exists()) {
                return noUpdateInfo
            }

            val lines = statusFile.readLines()
            var status = "NO_UPDATE"
            var tempFilePath: String? = null

            // Later lines overwrite earlier ones, so the last status line wins, and unmatched
            // lines are ignored. For example, "UPDATE_IN_PROGRESS=DOWNLOADED" sets status to
            // "DOWNLOADED".
            for (line in lines) {
                when {
                    line.startsWith("UPDATE_IN_PROGRESS=") -> {
                        status = line.substringAfter("UPDATE_IN_PROGRESS=")
                    }

                    line == "UPDATE_ON_NEXT_LAUNCH" -> status = "UPDATE_ON_NEXT_LAUNCH"
                    line == "UPDATE_NOW" -> status = "UPDATE_NOW"
                    line == "UPDATE_ON_NEXT_LAUNCH_APP_CLOSED" -> status = "UPDATE_ON_NEXT_LAUNCH_APP_CLOSED"
                    line == "DOWNLOADED" -> status = "DOWNLOADED"
                    line.startsWith("TEMP_FILE=") -> {
                        tempFilePath = line.substringAfter("TEMP_FILE=")
                    }
                }
            }

            // Matches each entry's value string, not its enum name. Text that matches no entry,
            // including the "NO_UPDATE" default if no entry has that value, becomes ERROR.
            val launcherStatus = LauncherUpdateStatus.entries.find { it.value == status }
                ?: LauncherUpdateStatus.ERROR

            // Every other status, including UPDATE_ON_NEXT_LAUNCH_APP_CLOSED, yields false.
            val shouldInstall = launcherStatus == LauncherUpdateStatus.DOWNLOADED ||
                    launcherStatus == LauncherUpdateStatus.UPDATE_NOW ||
                    launcherStatus == LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH

            LauncherUpdateInfo(
                launcherStatus,
                tempFilePath,
                shouldInstall
            )
        } catch (e: Exception) {
            errorUpdateInfo
        }
    }

    fun writeUpdateFlag(status: LauncherUpdateStatus) {
        try {
            val realmDir = realmDirectoryPath()
            val statusFile = File("$realmDir/neuro_update_status.txt")
            val updateNowFile = File("$realmDir/update_now.txt")
            val updateNextFile = File("$realmDir/update_next_launch.txt")

            // Creates the realm directory when missing, because every file below is written into
            // it.
            statusFile.parentFile?.mkdirs()

            // The two install statuses each create their own marker without removing the other
            // one. Any other status deletes both markers.
            when (status) {
                LauncherUpdateStatus.UPDATE_NOW -> {
                    updateNowFile.writeText("")
                    println("Created update_now.txt flag file")
                }

                LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH -> {
                    updateNextFile.writeText("")
                    println("Created update_next_launch.txt flag file")
                }

                else -> {
                    updateNowFile.delete()
                    updateNextFile.delete()
                }
            }

            // The value kept here is the whole "TEMP_FILE=..." line, not just the path, so
            // readUpdateStatus can strip the prefix again. Statuses outside these three store no
            // temp line.
            val tempFilePath = if (status == LauncherUpdateStatus.UPDATE_NOW ||
                status == LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH ||
                status == LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH_APP_CLOSED
            ) {
                // Must run before the status file is overwritten below, or the earlier temp line
                // would be lost.
                val existingContent = if (statusFile.exists()) statusFile.readText() else ""
                val tempFileLine = existingContent.lines()
                    .find { it.startsWith("TEMP_FILE=") }
                // The launcher's default temp file is a Windows path, so other systems store none.
                tempFileLine ?: if (platform.type == PlatformType.WINDOWS) {
                    "TEMP_FILE=C:\\Users\\Public\\NeuroDesktop\\tmp\\window_new.jar"
                } else ""
            } else ""

            // Statuses without their own keyword are stored as UPDATE_IN_PROGRESS=<value>.
            // DOWNLOADED, for example, becomes "UPDATE_IN_PROGRESS=DOWNLOADED\n", which
            // readUpdateStatus maps back to DOWNLOADED.
            val statusContent = when (status) {
                LauncherUpdateStatus.UPDATE_NOW ->
                    if (tempFilePath.isNotEmpty()) "UPDATE_NOW\n$tempFilePath\n" else "UPDATE_NOW\n"

                LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH ->
                    if (tempFilePath.isNotEmpty()) "UPDATE_ON_NEXT_LAUNCH\n$tempFilePath\n" else "UPDATE_ON_NEXT_LAUNCH\n"

                LauncherUpdateStatus.UPDATE_ON_NEXT_LAUNCH_APP_CLOSED ->
                    if (tempFilePath.isNotEmpty()) "UPDATE_ON_NEXT_LAUNCH_APP_CLOSED\n$tempFilePath\n" else "UPDATE_ON_NEXT_LAUNCH_APP_CLOSED\n"

                else ->
                    if (tempFilePath.isNotEmpty()) "UPDATE_IN_PROGRESS=${status.value}\n$tempFilePath\n" else "UPDATE_IN_PROGRESS=${status.value}\n"
            }

            statusFile.writeText(statusContent)
            println("Updated status file with: ${status.value}")
            if (tempFilePath.isNotEmpty()) {
                println("Included temp file path: $tempFilePath")
            }
        } catch (e: Exception) {
            println("Error writing update flag: ${e.message}")
        }
    }

    fun clearUpdateFlags() {
        try {
            val realmDir = realmDirectoryPath()
            val statusFile = File("$realmDir/neuro_update_status.txt")
            val updateNowFile = File("$realmDir/update_now.txt")
            val updateNextFile = File("$realmDir/update_next_launch.txt")

            // File.delete returns false for a missing file instead of throwing, so clearing works
            // when some flags are absent.
            statusFile.delete()
            updateNowFile.delete()
            updateNextFile.delete()

            println("Cleared all update flags")
        } catch (e: Exception) {
            println("Error clearing update flags: ${e.message}")
        }
    }
}
