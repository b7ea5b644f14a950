/*
 * Keeps an in-memory copy of the stored session token; writes go through the settings repository
 * and reach the cache only via the init collector, while reads use the cache, then wait for a
 * token, then query settings directly.
 */
package com.fentatec.neuromultiplatform.data.parse.core

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class ParseSessionTokenStorage(
    private val appSettingsRepo: AppSettingsRepo,
    ioDispatcher: CoroutineDispatcher,
) {
    internal val sessionToken: MutableStateFlow<String?> = MutableStateFlow(null)

    init {
        // Mirror the stored session token into an in-memory flow.
        CoroutineScope(Job() + ioDispatcher).launch {
            appSettingsRepo.appSettings
                .map { it?.sessionToken }
                .collect { token ->
                    sessionToken.update { token }
                }
        }
    }

    /**
     * sessionToken changes only after the repository emits the new settings to the init collector.
     */
    suspend fun setToken(token: String?) {
        appSettingsRepo.setSessionToken(token)
    }

    /**
     * Right after construction the cache is null, so this waits up to 10,000 ms for a non-null
     * token; a stored null always costs the full wait before the fallback read.
     */
    suspend fun getToken(): String? =
        sessionToken.value
            ?: withTimeoutOrNull(10_000L) { sessionToken.filterNotNull().first() }
            ?: appSettingsRepo.appSettings.firstOrNull()?.sessionToken
}
