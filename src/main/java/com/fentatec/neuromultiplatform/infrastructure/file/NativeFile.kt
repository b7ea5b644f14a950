package com.fentatec.neuromultiplatform.infrastructure.file

// Paths and file access of the platform the library runs on.
interface NativeFile {
    fun userPath(): String
    fun defaultDBPath(): String
    fun defaultAudioSourcePath(): String
    fun defaultFirmwarePath(): String
    fun notificationManagerMacOSPath(): String
    fun readFile(path: String): String
}
