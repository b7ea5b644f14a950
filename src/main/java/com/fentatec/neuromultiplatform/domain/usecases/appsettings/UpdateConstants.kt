package com.fentatec.neuromultiplatform.domain.usecases.appsettings

/**
 * Constants for update process files and prefixes
 */
object UpdateConstants {
    // File names
    const val STATUS_FILE_NAME = "neuro_update_status.txt"
    /**
     * These are two separate marker files: one for updating now and one for updating at the next
     * launch.
     */
    const val UPDATE_NOW_FILE_NAME = "update_now.txt"
    const val UPDATE_NEXT_LAUNCH_FILE_NAME = "update_next_launch.txt"
    
    // Prefixes
    const val UPDATE_IN_PROGRESS_PREFIX = "UPDATE_IN_PROGRESS="
    /**
     * Each prefix ends with '=', so the value begins right after it.
     */
    const val TEMP_FILE_PREFIX = "TEMP_FILE="
    
    // Default values
    const val DEFAULT_STATUS = "NO_UPDATE"
}
