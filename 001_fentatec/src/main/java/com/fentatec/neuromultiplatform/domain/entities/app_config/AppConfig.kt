package com.fentatec.neuromultiplatform.domain.entities.app_config

/**
 * Being a data class, equality compares every field, and adminUsernames is compared in order.
 */
data class AppConfig(
    val actualVersion: String?,
    val notificationMessage: String?,
    val latestCriticalVersion: String?,
    val isArtifaktBannerShowed: Boolean,
    val isEncounterBannerShowed: Boolean,
    val updateStatus: AppUpdateStatus?,
    val adminUsernames: List<String>
)
