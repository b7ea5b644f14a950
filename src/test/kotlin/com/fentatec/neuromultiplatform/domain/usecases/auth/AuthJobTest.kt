/*
 * Runs the sign-in use cases against a started library and the backend. It goes from a guest
 * session through account creation, log-out, log-in and password reset, and also covers the auth
 * processing flag. Koin starts before and stops after each test. Every name and email carries a
 * base-36 suffix from the start time, so repeated runs don't collide with earlier accounts.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.FetchCurrentUserUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.GetIsGuestUseCase
import com.fentatec.neuromultiplatform.domain.usecases.user.GetUserUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class AuthJobTest {
    private val tag = System.nanoTime().toString(36)

    @BeforeTest
    fun start() { startLibrary() }

    @AfterTest
    fun stop() = stopKoin()

    /**
     * Casts without checking, so a Success here throws ClassCastException and fails the test.
     */
    private fun <T> Result<T>.error() = (this as Result.Error).error

    // Signing in: guest, account from it (a taken name first), log-out, log-in (name typed in capitals),
    // reset mail, deletion check, dialog place.
    @Test
    fun signingInJob() = runBlocking {
        assertIs<Result.Success<Unit>>(GuestLogInUseCase().execute())
        assertTrue(GetIsGuestUseCase().execute().first())
        assertEquals("Guest", GetUserUseCase().execute().userName)
        // The dialog is opened from "profile", and that place is what a successful account
        // creation returns, as the next assert checks.
        ChangeAuthDialogVisibilityUseCase().execute(true, "profile")
        assertTrue(GetAuthVisibilityStateUseCase().execute().first())
        val create = CreateAccountAfterAnonymousSignInUseCase()
        val names = listOf("ann$tag", "bob$tag")
        assertEquals("profile", (create.execute(names[0], "${names[0]}@mail.test", "pw-ann", false) as Result.Success).value)
        val auth = GetAuthUseCase().execute().first()!!
        // The new auth id and the current user's id match, so the session now belongs to the
        // account rather than the guest.
        assertEquals(auth.id, GetUserUseCase().execute().id)
        assertFalse(GetIsGuestUseCase().execute().first())
        assertFalse(GetUserDeletionUseCase().execute())
        assertIs<Result.Success<Unit>>(LogOutUseCase().execute())
        assertEquals(null, GetAuthUseCase().execute().first())

        GuestLogInUseCase().execute()
        // With ann's name taken, a second creation fails on the name alone. bob then succeeds
        // under a fresh guest session.
        assertEquals(ErrorEntity.CreateAccount.UserNameIsAlreadyUsed, create.execute(names[0], "x$tag@mail.test", "pw", false).error())
        assertIs<Result.Success<String>>(create.execute(names[1], "${names[1]}@mail.test", "pw-bob", false))
        LogOutUseCase().execute()

        GuestLogInUseCase().execute()
        val logIn = LogInAfterAnonymousSignInUseCase()
        assertEquals(ErrorEntity.Login.InvalidCredentials, logIn.execute(names[0], "pw-bob").error())
        // A wrong password for ann is refused. The name typed in capitals still logs in, and the
        // stored name stays in lower case.
        assertIs<Result.Success<String>>(logIn.execute(names[0].uppercase(), "pw-ann"))
        assertEquals(names[0], GetUserUseCase().execute().userName)
        assertFalse(GetUserDeletionUseCase().execute())

        assertIs<Result.Success<Unit>>(ResetPasswordUseCase().execute("${names[1]}@mail.test"))
        // The reset mail is expected in the mail.jsonl file under the backend's run directory,
        // read relative to the working directory.
        assertTrue(File("stubs/backend/run/mail.jsonl").readText().contains("${names[1]}@mail.test"))
        assertEquals(ErrorEntity.ForgotYourPassword.UserWithEmailNotFound, ResetPasswordUseCase().execute("nobody$tag@mail.test").error())
    }

    @Test
    fun anOptInIsStoredAndATakenEmailOrBothGiveTheirOwnErrorAndKeepTheGuest() = runBlocking {
        GuestLogInUseCase().execute()
        val create = CreateAccountAfterAnonymousSignInUseCase()
        create.execute("eve$tag", "eve$tag@mail.test", "pw", true)
        assertTrue((FetchCurrentUserUseCase().execute() as Result.Success).value!!.info.optin)
        LogOutUseCase().execute()
        GuestLogInUseCase().execute()
        // Emails match regardless of case, so EVE... collides with eve....
        assertEquals(ErrorEntity.CreateAccount.EmailIsAlreadyUsed, create.execute("other$tag", "EVE$tag@mail.test", "pw", false).error())
        // With both name and email taken, the error is AllDataIsAlreadyUsed rather than either
        // single one. The session stays a guest after these failures.
        assertEquals(ErrorEntity.CreateAccount.AllDataIsAlreadyUsed, create.execute("eve$tag", "eve$tag@mail.test", "pw", false).error())
        assertTrue(GetIsGuestUseCase().execute().first())
    }

    @Test
    fun aGuestsNewAccountIsMarkedProcessingWhenItsSessionArrives() = runBlocking {
        GuestLogInUseCase().execute()
        val guestToken = GetAppSettingsUseCase().execute().first().sessionToken
        // Started first on another dispatcher, this waits for the first session token that differs
        // from the guest's and then reads the processing flag. The assert thus shows the flag is
        // already true when the new session arrives.
        val processingAtNewSession = async(Dispatchers.Default) {
            GetAppSettingsUseCase().execute().first { it.sessionToken.let { token -> token != null && token != guestToken } }
            GetAuthProcessingUseCase().execute().first()
        }
        assertIs<Result.Success<String>>(CreateAccountAfterAnonymousSignInUseCase().execute("fay$tag", "fay$tag@mail.test", "pw", false))
        assertTrue(processingAtNewSession.await())
    }

    @Test
    fun authProcessingHoldsForTheGivenTimeThenClears() = runBlocking {
        // Processing is set for 300 ms. The test waits within 5 seconds for it to read true and
        // then false.
        SetAuthProcessingUseCase().execute(300.milliseconds)
        val processing = GetAuthProcessingUseCase()
        withTimeout(5.seconds) { processing.execute().first { it }; processing.execute().first { !it } }
        // withTimeout's block ends in a Boolean, so Unit makes runBlocking return Unit, as a test
        // function must.
        Unit
    }
}
