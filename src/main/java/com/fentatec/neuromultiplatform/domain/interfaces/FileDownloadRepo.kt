/*
 * Downloads the bytes at a URL, wrapped in Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface FileDownloadRepo {
    suspend fun downloadFile(url: String): Result<ByteArray>
}
