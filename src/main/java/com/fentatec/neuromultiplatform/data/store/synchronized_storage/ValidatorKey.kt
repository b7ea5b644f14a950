/*
 * Describes the outcome of comparing one local item with its remote counterpart. Validate covers
 * cases where both sides exist, Create covers an item present on only one side, and Clear covers
 * removing it from one side. Each case carries the side's value needed to act on it. The out
 * variance lets a case that holds only one side, or none, be used as a key for any Local and
 * Remote pair.
 */
package com.fentatec.neuromultiplatform.data.store.synchronized_storage

sealed class ValidatorKey<out Local : Any, out Remote : Any> {

    sealed class Validate<out Local : Any, out Remote : Any> : ValidatorKey<Local, Remote>() {

        /**
         * Holds no value because neither side's data is carried.
         */
        class Equal<out Local : Any, out Remote : Any> constructor() : Validate<Local, Remote>()

        /**
         * The timestamp travels with the remote value and may be null.
         */
        class RemoteIsValid<out Local : Any, out Remote : Any> constructor(
            val remote: Remote,
            val timestamp: Long?
        ) : Validate<Local, Remote>()

        class LocalIsValid<out Local : Any, out Remote : Any> constructor(
            val local: Local,
        ) : Validate<Local, Remote>()
    }

    sealed class Create<out Local : Any, out Remote : Any> : ValidatorKey<Local, Remote>() {
        class CreateInRemote<out Local : Any, out Remote : Any> constructor(
            val local: Local
        ) : Create<Local, Remote>()

        /**
         * Like RemoteIsValid, this carries the remote value together with a nullable timestamp.
         */
        class CreateInLocal<out Local : Any, out Remote : Any> constructor(
            val remote: Remote,
            val timestamp: Long?
        ) : Create<Local, Remote>()
    }

    sealed class Clear<out Local : Any, out Remote : Any> : ValidatorKey<Local, Remote>() {
        class ClearInRemote<out Local : Any, out Remote : Any> constructor(
            val remote:Remote
        ):Clear<Local,Remote>()
        class ClearInLocal<out Local : Any, out Remote : Any> constructor(
            val local:Local
        ):Clear<Local,Remote>()
    }
}
