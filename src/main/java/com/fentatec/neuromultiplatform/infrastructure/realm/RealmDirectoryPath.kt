package com.fentatec.neuromultiplatform.infrastructure.realm

import com.fentatec.neuromultiplatform.data.parse.backendSetting
import java.io.File

/**
 * The folder of the library's Realm files (and the launcher's update files): the setting
 * NEURO_REALM_DIR, else `.neuro/realm` in the user's home.
 */
fun realmDirectoryPath(): String =
    backendSetting("NEURO_REALM_DIR", File(System.getProperty("user.home"), ".neuro/realm").path)
