package com.fentatec.neuromultiplatform.infrastructure.queue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The [CommandQueue] class is responsible for handling the processing of commands in a sequential manner.
 * Commands are added to the queue and processed one at a time using the provided [sendCommand] function.
 *
 * @param K The type of the key associated with each command.
 * @param V The type of the value representing each command.
 *
 * @param scope The coroutine scope in which the queue processing job operates.
 * @param sendCommand The function responsible for sending the command represented by a value in the queue.
 */

class CommandQueue<K, V>(
    private val scope: CoroutineScope,
    private val sendCommand: suspend (V) -> Unit
) {
    private val queueMutex: Mutex = Mutex()
    private val commandQueue: MutableList<Pair<K, V>> = mutableListOf()
    private var processQueueJob: Job? = null
    suspend fun addCommand(key: K, command: V) {
        queueMutex.withLock {
            // Only the newest command per key stays pending, and it moves to the back.
            commandQueue.removeAll { it.first == key }
            commandQueue.add(key to command)
            processQueue()
        }
    }

    private fun processQueue() {
        // A running worker will reach the new command, so only one job drains at a time.
        if (processQueueJob?.isActive == true) {
            return
        }

        processQueueJob = scope.launch {
            while (isActive) {
                // The lock only guards taking the head, so addCommand never waits for a send.
                val nextCommand = queueMutex.withLock {
                    if (commandQueue.isEmpty()) {
                        processQueueJob = null
                        null
                    } else {
                        commandQueue.first().second.also {
                            commandQueue.removeFirst()
                        }
                    }
                } ?: return@launch

                sendCommand(nextCommand)
            }
        }
    }
}
