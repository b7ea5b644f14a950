/*
 * Compares local and remote data into ValidatorKey results, which SynchronizedStorageImpl turns
 * into local or remote creates, updates and deletes. validate handles one pair, and validateList
 * handles whole lists.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList

interface Validator<Local : Any, Remote : Any> {
    suspend fun validate(local: Local, remote: Remote): ValidatorKey<Local, Remote>
    suspend fun validateList(
        localList: ImmutableList<Local>,
        remoteList: ImmutableList<Remote>
    ): ImmutableList<ValidatorKey<Local, Remote>>

    companion object {
        // Key may be any ValidatorKey subtype, and the lists from the lambdas are returned as
        // lists of ValidatorKey.
        fun <Local : Any, Remote : Any, Key : ValidatorKey<Local, Remote>> build(
            validate: suspend (Local, Remote) -> Key,
            validateAll: suspend (ImmutableList<Local>, ImmutableList<Remote>) -> ImmutableList<Key>,
        ): Validator<Local, Remote> = BuiltValidator(validate, validateAll)
    }
}
