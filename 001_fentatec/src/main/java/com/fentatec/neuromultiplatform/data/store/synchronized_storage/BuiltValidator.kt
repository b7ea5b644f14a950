package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlinx.collections.immutable.ImmutableList

/**
 * Adapts two lambdas to Validator. validate passes local then remote in that order, and
 * validateList passes both lists unchanged.
 */
class BuiltValidator(
    private val validateFn: suspend (Id, Id) -> Any,
    private val validateListFn: suspend (localList: ImmutableList<Id>, remoteList: ImmutableList<Id>) -> Any,
) : Validator {
    override suspend fun validate(local: Id, remote: Id): Any = validateFn(local, remote)

    override suspend fun validateList(localList: ImmutableList<Id>, remoteList: ImmutableList<Id>): Any =
        validateListFn(localList, remoteList)
}
