/*
 * Supplies FileDownloadRepo to Koin as a definition function, building the repository around the
 * HttpClient passed in at construction.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.repo.FileDownloadRepoImpl
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo
import io.ktor.client.HttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FileDownloadRepoFactory(
    private val ktorClient: HttpClient,
) : Function2<Scope, ParametersHolder, FileDownloadRepo> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FileDownloadRepo {
        // Scope and parameters go unused, and every call returns a new repository.
        return FileDownloadRepoImpl(ktorClient)
    }

}
