/*
 * Progress of SynchronizedStorageImpl, whose writes return null until the state leaves
 * FIRST_SYNCHRONIZATION.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

enum class SynchronizedState {
    FIRST_SYNCHRONIZATION,
    SYNCHRONIZATION,
    WAITING
}
