/*
 * Keeps a local store and a remote service in step, keyed by Key. Reads come from sourceOfTruth
 * and can trigger a remote fetch for each emitted item. startValidation runs a looping background
 * job that, under the shared mutex, reads the local and remote lists, has the validator classify
 * them, and applies each result to one side or the other. write, create and clear also take the
 * mutex, change the local store first and then the remote one, and return null while the state is
 * still FIRST_SYNCHRONIZATION.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import com.fentatec.neuromultiplatform.app.remoteSynchronizationDelay
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fixed wait between loop runs for a PedalKey.Read.ReadAll key; it replaces remoteDelay, so the
 * one-second retry set after an error does not apply to that key.
 */
internal val pedalSynchronizationDelay = 10.toDuration(DurationUnit.SECONDS)

class SynchronizedStorageImpl<Key : Any, Remote : Any, Output : Any, Local : Any, Response >(
    override val updater: Updater<Output, Response>,
    override val sourceOfTruth: SourceOfTruth<Key, Local, Output, Response>,
    override val validator: Validator<Local, Remote>,
    override val converter: Converter<Remote, Output, Local>,
    override val fetcher: Fetcher<Key, Remote>,
    ioDispatcher: CoroutineDispatcher,
) : SynchronizedStorage<Key, Remote, Output, Local, Response>{

    // Shared by validation passes and by write, create and clear, so a validation pass and these
    // writes do not interleave.
    internal val mutex = Mutex()
    // SupervisorJob keeps a failed child in this scope from cancelling its siblings.
    private val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
    // The current validation run; writers cancel and join it while holding the mutex, and the
    // looper cancels the previous run before it starts the next one.
    private var validateDeferred: Deferred<Unit>? = null
    private var validateLooperJob: Job? = null

    // Writers return null while the state is FIRST_SYNCHRONIZATION; validate moves it to
    // SYNCHRONIZATION at its start, and finished runs and errors set it to WAITING.
    internal val state = MutableStateFlow(SynchronizedState.FIRST_SYNCHRONIZATION)
    override val synchronizedState: Flow<SynchronizedState>
        get() = state

    override fun read(key: Key, refresh: Boolean): Flow<Local?> {
        return flow {
            // Downstream receives each local value before any network fetch for it starts.
            sourceOfTruth.reader(key).collect(ReadFlowCollector(this, refresh, this@SynchronizedStorageImpl, key))
        }
    }

    override fun readList(key: Key, refresh: Boolean): Flow<ImmutableList<Local?>> = channelFlow {
        readListProducer(this@SynchronizedStorageImpl, refresh, key)
    }

    internal fun startValidation(job: Job, key: Key) {
        // Only one looper is kept; a second call replaces the running loop, even for a different
        // key.
        validateLooperJob?.cancel()
        // Runs in a fresh child job of the given parent
        validateLooperJob = scope.launch(Job(job)) {
            while (isActive){
                // A fresh reference on each iteration resets the wait to
                // remoteSynchronizationDelay; startValidationBody or the catch below may cut it to
                // one second for this iteration only.
                val remoteDelay = Ref.ObjectRef<Duration>().apply { element = remoteSynchronizationDelay }
                // Keeps an earlier run from overlapping this one.
                validateDeferred?.cancelAndJoin()
                validateDeferred = async {
                    startValidationBody(key, remoteDelay)
                }
                try {
                    // await throws if the run was cancelled, for example by write, create or
                    // clear; the catch then retries after one second instead of after the normal
                    // delay.
                    validateDeferred?.await()
                    state.update { SynchronizedState.WAITING }
                } catch (e: Exception) {
                    println("Deferred await error: ${e.message}")
                    remoteDelay.element = 1.toDuration(DurationUnit.SECONDS)
                    validateDeferred = null
                }
                // Example: for ReadAll the loop waits ten seconds, even when an error has just set
                // remoteDelay to one second.
                if (key is PedalKey.Read.ReadAll) {
                    delay(pedalSynchronizationDelay)
                } else delay(remoteDelay.element)
            }
        }
    }

    internal suspend fun validate(key: Key) {
        state.update { SynchronizedState.SYNCHRONIZATION }
        // Null entries are dropped; if the reader emits nothing, this is null and becomes an empty
        // list below, so every remote item still reaches the validator.
        val localList = sourceOfTruth.readerList(key).firstOrNull()?.filterNotNull()?.toImmutableList()
        val fetcherResponse = fetcher.readList(key)
        // A failed fetch or a null value ends the pass without changing either side.
        val remoteList = if (fetcherResponse is FetcherResult.Success && fetcherResponse.value != null) {
            fetcherResponse.value
        } else {
            state.update { SynchronizedState.WAITING }
            return
        }
        val validationResults = validator.validateList(localList ?: persistentListOf(), remoteList)
        equalizeList(validationResults)
        state.update { SynchronizedState.WAITING }
    }

    private suspend fun equalizeList(validationResults: ImmutableList<ValidatorKey<Local, Remote>>) {
        // CreateInLocal and RemoteIsValid are written locally first, as batches. The loop then
        // handles CreateInRemote, ClearInLocal, ClearInRemote and LocalIsValid one item at a time
        // and skips every other result.
        applyCreateInLocalUpdates(validationResults)
        applyRemoteIsValidUpdates(validationResults)
        for (result in validationResults) {
            when (result) {
                is ValidatorKey.Create.CreateInRemote -> {
                    // In each branch, a result whose needed side is null is skipped.
                    result.local?.let {
                        val output = converter.fromLocalToOutput(it)
                        updater.create(output)
                    }
                }

                is ValidatorKey.Clear.ClearInLocal -> {
                    result.local?.let {
                        val output = converter.fromLocalToOutput(it)
                        sourceOfTruth.delete(output)
                    }
                }

                is ValidatorKey.Clear.ClearInRemote -> {
                    result.remote?.let {
                        // When fromNetworkToOutput returns null, nothing is deleted remotely.
                        converter.fromNetworkToOutput(it)?.let { output ->
                            updater.delete(output)
                        }
                    }
                }

                is ValidatorKey.Validate.LocalIsValid -> {
                    result.local?.let { local ->
                        val output = converter.fromLocalToOutput(local)
                        updater.update(output)
                    }
                }

                else -> {}
            }
        }
    }

    internal suspend fun synchronization(local: Local?, remote: Remote?) {
        if (remote != null && local != null) {
            // With both sides present, only RemoteIsValid changes anything here: the remote value
            // is written locally with the validator's timestamp.
            when (val result = validator.validate(local, remote)) {
                is ValidatorKey.Validate.RemoteIsValid -> {
                    result.remote?.let {
                        converter.fromNetworkToOutput(it)?.let { output ->
                            sourceOfTruth.update(output, result.timestamp)
                        }
                    }
                }
                else -> {}
            }
        } else {
            // With one side missing, the present side is copied across: a remote-only value is
            // stored locally with a null timestamp, and a local-only value is created remotely.
            remote?.let {
                val output = converter.fromNetworkToOutput(it)
                if (output != null) {
                    sourceOfTruth.update(output, null)
                }
            }
            local?.let { updater.create(converter.fromLocalToOutput(it)) }
        }
    }

    override suspend fun write(key: Key, output: Output) : Response?{
        // Example: before the first validation pass starts, write returns null and touches neither
        // store.
        if (state.value == SynchronizedState.FIRST_SYNCHRONIZATION) return null
        mutex.withLock {
            // Cancels a validation run that is still waiting for the mutex, so it does not start
            // on lists this write is about to change; the looper then retries after one second.
            validateDeferred?.cancelAndJoin()
            // The local Response is returned; the updater's remote response is discarded.
            val result = sourceOfTruth.update(output, null)
            updater.update(output)
            return result
        }
    }

    override suspend fun create(output: Output): Response?{
        if (state.value == SynchronizedState.FIRST_SYNCHRONIZATION) return null
        mutex.withLock {
            validateDeferred?.cancelAndJoin()
            val result = sourceOfTruth.update(output, null)
            updater.create(output)
            return result
        }
    }

    override suspend fun clear(output: Output): Response? {
        if (state.value == SynchronizedState.FIRST_SYNCHRONIZATION) return null
        mutex.withLock {
            validateDeferred?.cancelAndJoin()
            // Deletes locally first, then remotely; as in write, the local Response is the one
            // returned.
            val result = sourceOfTruth.delete(output)
            updater.delete(output)
            return result
        }
    }

    private suspend fun applyCreateInLocalUpdates(validationResults: ImmutableList<ValidatorKey<Local, Remote>>) {
        // Each CreateInLocal whose remote side converts to an output becomes an (output,
        // timestamp) pair; all other results are dropped.
        val updateList = validationResults.mapNotNull {
            if (it is ValidatorKey.Create.CreateInLocal) {
                val remote = it.remote
                val output = if (remote != null) converter.fromNetworkToOutput(remote) else null
                if (output != null) Pair(output, it.timestamp) else null
            } else null
        }.toImmutableList()
        if (updateList.isEmpty()) return
        // Example: a single pair goes through update, while three pairs go through one updateMany
        // call.
        if (updateList.size == 1) {
            val updateValue = updateList.firstOrNull() ?: return
            sourceOfTruth.update(updateValue.first, updateValue.second)
        } else {
            sourceOfTruth.updateMany(updateList)
        }
    }

    private suspend fun applyRemoteIsValidUpdates(validationResults: ImmutableList<ValidatorKey<Local, Remote>>) {
        // Same batching as applyCreateInLocalUpdates, applied to RemoteIsValid results; each pair
        // keeps the validator's timestamp.
        val updateList = validationResults.mapNotNull {
            if (it is ValidatorKey.Validate.RemoteIsValid) {
                val remote = it.remote
                val output = if (remote != null) converter.fromNetworkToOutput(remote) else null
                if (output != null) Pair(output, it.timestamp) else null
            } else null
        }.toImmutableList()
        if (updateList.isEmpty()) return
        if (updateList.size == 1) {
            val updateValue = updateList.firstOrNull() ?: return
            sourceOfTruth.update(updateValue.first, updateValue.second)
        } else {
            sourceOfTruth.updateMany(updateList)
        }
    }
}
