/*
 * Caches the results of suspend loaders by string key for a set time and makes concurrent requests
 * for the same key share a single load. The get method checks both the cache map and the in-flight
 * map under one mutex. On a miss it starts an async load, stores the result with a timestamp and
 * then drops the in-flight entry. A loop started at construction evicts expired entries every
 * minute.
 */
package com.fentatec.neuromultiplatform.data.parse

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class MemoryRequestCache(private val cacheTime: Duration = 1.toDuration(DurationUnit.MINUTES)) {
    internal data class CacheEntry<T>(
        val value: T,
        val timestamp: Instant,
    )

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val cache = mutableMapOf<String, CacheEntry<Any?>>()
    internal val ongoing = mutableMapOf<String, Deferred<Any?>>()
    internal val mutex = Mutex()

    init {
        clearExpiredCache()
    }

    suspend fun <T> get(key: String, loader: suspend () -> T): T {
        return coroutineScope {
            val deferred = mutex.withLock {
                // Return from cache if not expired
                cache[key]?.let {
                    if (!isCacheExpired(it.timestamp)) {
                        // A fresh entry returns immediately, while an expired one falls through
                        // and is reloaded.
                        return@coroutineScope (it.value as T)
                    }
                }

                // Return ongoing request if it exists
                ongoing[key] ?: async {
                    // Call the loader and put its result into cache
                    try {
                        val value = loader()
                        mutex.withLock {
                            // The timestamp is taken when the loader finishes, not when the
                            // request started.
                            cache[key] = CacheEntry(value, getCurrentTime())
                        }
                        value
                    } finally {
                        // This runs on failure too, so an exception is never cached and the next
                        // call retries. It waits for the mutex, so the entry is registered before
                        // it is removed.
                        mutex.withLock { ongoing.remove(key) }
                    }
                }.also {
                    // Put deferred into ongoing map while still holding the mutex
                    ongoing[key] = it
                }
            }
            // Concurrent callers for the key await this same deferred and get the same value or
            // exception.
            deferred.await() as T
        }
    }

    internal fun getCurrentTime() = Clock.System.now()

    private fun isCacheExpired(requestTime: Instant): Boolean {
        val now = getCurrentTime()
        // The comparison is strict, so with a 60-second cacheTime an entry 60 seconds old is still
        // fresh and one 61 seconds old is expired.
        return (now - requestTime) > cacheTime
    }

    private fun clearExpiredCache(): Job =
        coroutineScope.launch {
            while (isActive) {
                // Eviction runs every minute regardless of cacheTime, but get rechecks expiry, so
                // a stale entry is never returned.
                delay(1.toDuration(DurationUnit.MINUTES))
                mutex.withLock {
                    val expiredRequestKeys = cache.mapNotNull {
                        if (isCacheExpired(it.value!!.timestamp)) {
                            it.key
                        } else {
                            null
                        }
                    }
                    expiredRequestKeys.forEach { cache.remove(it) }
                }
            }
            cache.clear()
        }
}
