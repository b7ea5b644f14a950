/*
 * Downloads a URL's whole response body as bytes through the injected Ktor client and wraps it in
 * Result, turning failures into one network error.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readBytes
import kotlin.coroutines.cancellation.CancellationException

class FileDownloadRepoImpl(
    private val httpClient: HttpClient,
) : FileDownloadRepo {

    /**
     * Any exception from the request or the body read, except cancellation, becomes Network.Unknown. The cause is only
     * printed.
     */
    override suspend fun downloadFile(url: String): Result<ByteArray> =
        try {
            // The full body is read into memory before the Success is built.
            Result.Success(
                httpClient.get(url).readBytes()
            )
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as a
            // failed download.
            throw e
        } catch (e: Exception) {
            println(e)
            Result.Error(ErrorEntity.Network.Unknown)
        }
}
