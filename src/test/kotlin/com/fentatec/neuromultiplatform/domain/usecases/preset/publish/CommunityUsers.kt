/*
 * Helpers shared by the community tests. They create users and switch between them the way the
 * app's screens do, publish a preset owned by the current user, and read two pages of a paging
 * flow. signUp and logIn both start from a guest session, because the account use cases they call
 * run after an anonymous sign-in. publish expects its owner to be the logged-in user. twoPages
 * drives a PagingDataPresenter on its own coroutine and polls until loading settles before and
 * after it asks for the next page.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.usecases.auth.CreateAccountAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogInAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogOutUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.library.PublishLibraryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.GetUserUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.test.assertIs

// The two users of the community tests, made through the sign-up a screen runs (guest, then account).

suspend fun signUp(name: String): User {
    // When nobody is logged in, GetUserUseCase is expected to fail, and runCatching swallows that
    // failure. A success means a session exists, so it is logged out first.
    if (runCatching { GetUserUseCase().execute() }.isSuccess) LogOutUseCase().execute()
    assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
    // The nanosecond clock written in base 36 makes the user name and email unique per run, so
    // repeated runs against the same backend don't collide with names taken earlier.
    val tag = System.nanoTime().toString(36)
    assertIs<Result.Success<*>>(CreateAccountAfterAnonymousSignInUseCase().execute("$name$tag", "$name$tag@example.invalid", "secret-password", false))
    // The user is read back from the new account's session, so the returned User carries the id
    // the backend assigned.
    return GetUserUseCase().execute()
}

/**
 * Switches the session to an existing user: log out, log in as a guest, then enter the account. It
 * uses the one fixed password signUp gives every account, so it works only for users that signUp
 * made.
 */
suspend fun logIn(user: User) {
    LogOutUseCase().execute()
    assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
    assertIs<Result.Success<*>>(LogInAfterAnonymousSignInUseCase().execute(user.userName, "secret-password"))
}

/** Publishes a library preset of the current user [owner] (the seeded factory sound under [name]); its id. */
suspend fun publish(owner: User, name: String, clip: Int? = null): String {
    // Copies the first factory preset and clears its id, file URL and published and liked flags,
    // so the publish use case takes it as a new preset of owner. It throws if the factory list is
    // empty or the call is not a Success.
    val factory = (GetFactoryPresetsUseCase().execute() as Result.Success).value!!.first()
    val preset = factory.copy(id = "", name = name, owner = owner, creatorId = owner.id, originalCreatorId = owner.id,
        published = false, likedByYou = false, presetFileUrl = null, defaultClipId = clip)
    // The Success value is the new published id, which callers pass to the published-preset
    // lookups.
    return (PublishLibraryPresetUseCase().execute(preset) as Result.Success).value!!
}

/** Reads a paging flow as a list screen does: the first page, then, scrolled to its end, the next one. */
suspend fun <T : Any> Flow<PagingData<T>>.twoPages(): Pair<List<T>, List<T>> = coroutineScope {
    // Only Append events are kept. The first one marks where the first page ends (its startIndex)
    // and holds the second page's items.
    val appends = mutableListOf<PagingDataEvent.Append<T>>()
    val presenter = object : PagingDataPresenter<T>(Dispatchers.Default) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            if (event is PagingDataEvent.Append) appends += event
        }
    }
    // collectLatest hands each new PagingData to the presenter and cancels the collection of the
    // previous one. The job is cancelled once both pages are read.
    val job = launch { collectLatest { presenter.collectFrom(it) } }
    // Waits at least 300 ms so a load can begin, then polls every 100 ms until neither refresh nor
    // append is Loading. A load state that is still null counts as not settled, and the whole wait
    // fails after 60 seconds.
    suspend fun settled() = withTimeout(60_000) {
        delay(300)
        while (presenter.loadStateFlow.value?.let { it.refresh is LoadState.Loading || it.append is LoadState.Loading } != false) delay(100)
    }
    settled()
    // Reading the last loaded item tells the presenter the list was scrolled to its end, which
    // triggers the append of the next page. An empty first page skips this.
    if (presenter.size > 0) presenter[presenter.size - 1]
    settled()
    job.cancel()
    val next = appends.firstOrNull()
    // Example: a first page of 20 items and an append at startIndex 20 inserting 20 items give
    // (items 0 to 19, the 20 appended). With no append, the first list is the whole snapshot and
    // the second is empty.
    presenter.snapshot().items.take(next?.startIndex ?: presenter.size) to next?.inserted.orEmpty()
}
