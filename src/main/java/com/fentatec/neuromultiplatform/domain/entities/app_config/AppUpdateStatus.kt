package com.fentatec.neuromultiplatform.domain.entities.app_config

/** dbName is the text the app config row stores. */
enum class AppUpdateStatus(val dbName: String) {
    NO_UPDATE("no_update"),
    OPTIONAL_UPDATE("optional_update"),
    CRITICAL_UPDATE("critical_update"),
}
