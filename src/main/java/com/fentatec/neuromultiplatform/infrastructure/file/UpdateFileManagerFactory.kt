/*
 * Returns a new UpdateFileManager on every call; nothing is cached.
 */
package com.fentatec.neuromultiplatform.infrastructure.file

object UpdateFileManagerFactory {
    fun create(): UpdateFileManager = UpdateFileManager()
}
