/*
 * Launcher update outcome: a status, a nullable temp file path and a hasUpdate flag.
 */
package com.fentatec.neuromultiplatform.domain.entities.app_config

data class LauncherUpdateInfo(
    val status: LauncherUpdateStatus,
    val tempFilePath: String?,
    val hasUpdate: Boolean
)
