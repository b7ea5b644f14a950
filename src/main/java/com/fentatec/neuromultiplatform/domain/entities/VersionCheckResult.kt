package com.fentatec.neuromultiplatform.domain.entities

/**
 * Result of a version check.
 */
data class VersionCheckResult(
    val hasUpdate: Boolean,
    val isCritical: Boolean,
    val currentVersion: String,
    val latestVersion: String,
)
