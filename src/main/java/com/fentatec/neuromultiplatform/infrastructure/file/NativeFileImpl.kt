/*
 * Builds fixed per-user locations under the home directory for the database, audio sources,
 * firmware and a notification helper, and reads whole text files. Each location is computed once,
 * when an instance is created, from userPath(); the getters return those stored strings.
 */
package com.fentatec.neuromultiplatform.infrastructure.file

import java.io.File

class NativeFileImpl : NativeFile {
    override fun userPath(): String =
        System.getProperty("user.home")

    private val libraryPath: String =
        "${userPath()}${File.separator}Library${File.separator}Application Support${File.separator}SourceAudio"
    
    override fun defaultDBPath(): String {
        return libraryPath
    }

    /**
     * The audio and firmware paths end with a separator, so a file name can be appended directly;
     * the database path has no trailing separator.
     */
    private val audioPath: String =
        "${userPath()}${File.separator}Library${File.separator}Application Support${File.separator}SourceAudio${File.separator}sc${File.separator}"

    override fun defaultAudioSourcePath(): String {
        return audioPath
    }

    private val firmwarePath: String =
        "${userPath()}${File.separator}Library${File.separator}Application Support${File.separator}SourceAudio${File.separator}firmware${File.separator}"

    override fun defaultFirmwarePath(): String {
        return firmwarePath
    }

    private val notificationManagerMacOS: String =
        "${userPath()}${File.separator}Applications${File.separator}SourceAudio${File.separator}.notify"

    override fun notificationManagerMacOSPath(): String {
        return notificationManagerMacOS
    }

    private val tempPath: String =
        "${userPath()}${File.separator}Library${File.separator}Application Support${File.separator}Neuro Desktop${File.separator}Temp"

    override fun readFile(path: String): String = File(path).readText()
}
