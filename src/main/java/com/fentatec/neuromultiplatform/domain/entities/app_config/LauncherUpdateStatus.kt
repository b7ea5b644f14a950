package com.fentatec.neuromultiplatform.domain.entities.app_config

/** value is the text the launcher's status file holds. */
enum class LauncherUpdateStatus(val value: String) {
    NO_UPDATE("NO_UPDATE"),
    UPDATE_NOW("UPDATE_NOW"),
    UPDATE_ON_NEXT_LAUNCH("UPDATE_ON_NEXT_LAUNCH"),
    UPDATE_ON_NEXT_LAUNCH_APP_CLOSED("UPDATE_ON_NEXT_LAUNCH_APP_CLOSED"),
    DOWNLOADED("DOWNLOADED"),
    ERROR("ERROR"),
}
