/*
 * Adapts two suspend lambdas into a Validator: validate passes one local and one remote item to
 * validateFn, and validateList passes both lists to validateListFn. Each returns its lambda's
 * result, typed as the chosen Key subtype of ValidatorKey.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList

class BuiltValidator<Local : Any, Remote : Any, Key : ValidatorKey<Local, Remote>>(
    private val validateFn: suspend (Local, Remote) -> Key,
    private val validateListFn: suspend (localList: ImmutableList<Local>, remoteList: ImmutableList<Remote>) -> ImmutableList<Key>,
) : Validator<Local, Remote> {
    override suspend fun validate(local: Local, remote: Remote): Key = validateFn(local, remote)

    override suspend fun validateList(localList: ImmutableList<Local>, remoteList: ImmutableList<Remote>): ImmutableList<Key> =
        validateListFn(localList, remoteList)
}
