/*
 * Job tests of the profile use cases with a real account. Before each test, a guest session is
 * created and turned into an account with a unique name and an initial password; Koin is stopped
 * after each test. The tests read the profile through several use cases, edit it and its settings,
 * subscribe to the newsletter, change the password, delete the account and rename it, checking
 * each result through fresh logins. marketingRows queries the Parse REST endpoint directly to see
 * that the subscription reached the backend.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.UserSettings
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdatePedalSubscriptionStateAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateProfileSubscriptionStateAppSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.CreateAccountAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogInAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogOutUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class ProfileJobTest {
    /**
     * Under JUnit, each test method gets a new instance, so each test gets its own account name.
     */
    private val tag = System.nanoTime().toString(36)
    private val name = "pat$tag"

    @BeforeTest
    fun start() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        CreateAccountAfterAnonymousSignInUseCase().execute(name, "$name@mail.test", "pw-old", false)
        // runBlocking returns its last expression. Unit keeps the function's return type Unit for
        // the test framework.
        Unit
    }

    @AfterTest
    fun stop() = stopKoin()

    /**
     * Logs in as this test's account from a fresh guest session and returns the result instead of
     * asserting it, so failed logins can be checked.
     */
    private suspend fun logIn(password: String): Result<String> {
        LogOutUseCase().execute()
        GuestLogInUseCase().execute()
        return LogInAfterAnonymousSignInUseCase().execute(name, password)
    }

    // The profile read several ways, edited (a full Instagram address is cut to the handle),
    // settings, newsletter, password change and deletion.
    @Test
    fun profileJob() = runBlocking {
        val user = (FetchCurrentUserUseCase().execute() as Result.Success).value!!
        assertEquals(name, user.userName)
        assertEquals("$name@mail.test", user.email)
        assertEquals(user.id, GetCurrentUserIdUseCase().execute().first())
        assertEquals(user.id, GetUserFlowUseCase().execute().first().id)

        // The edit covers names, a description containing quotes, and each social field in a
        // different form: a full address, a bare handle and an empty value.
        val edited = user.copy(
            firstName = "Pat", role = "Guitarist",
            info = user.info.copy(fullDescription = "Plays \"loud\"", websiteUrl = "https://pat.test",
                instagramUrl = "https://www.instagram.com/pat", twitterUrl = "pat_x", tikTokUrl = ""),
        )
        assertIs<Result.Success<Unit>>(UpdateUserUseCase().execute(edited))
        // The values are checked through both the by-id lookup and the current-user fetch, so both
        // paths must return the same normalised fields.
        val remote = (GetUserByIdUseCase().execute(user.id).first() as Result.Success).value!!
        for (u in listOf(remote, (FetchCurrentUserUseCase().execute() as Result.Success).value!!)) {
            assertEquals(listOf("Pat", "Guitarist", "Plays \"loud\"", "https://pat.test"), listOf(u.firstName, u.role, u.info.fullDescription, u.info.websiteUrl))
            // The full Instagram address loses its www prefix, the bare twitterUrl handle becomes
            // a full address, and the empty tikTokUrl reads back as null.
            assertEquals(listOf("https://instagram.com/pat", "https://x.com/pat_x", null), listOf(u.info.instagramUrl, u.info.twitterUrl, u.info.tikTokUrl))
        }

        assertIs<Result.Success<Unit>>(UpdateUserSettingsUseCase().execute(UserSettings(extendedPrecision = true)))
        assertTrue(GetUserSettingsUseCase().execute().first().extendedPrecision)
        // extendedPrecision shows up on the remote user's info as well as in the local settings
        // flow.
        assertTrue((GetUserByIdUseCase().execute(user.id).first() as Result.Success).value!!.info.extendedPrecision)

        assertIs<Result.Success<Unit>>(SubscribeToNewsLettersUseCase().execute())
        assertTrue((GetUserByIdUseCase().execute(user.id).first() as Result.Success).value!!.info.optin)
        // Subscribing also sets the app setting that hides the opt-in on the profile screen.
        assertTrue(GetAppSettingsUseCase().execute().first().hideOptinOnProfileScreen)
        // The raw response body is searched for the email field, showing that a
        // MarketingSubscription row exists for this address.
        assertTrue(marketingRows("$name@mail.test").contains("\"email\":\"$name@mail.test\""))

        assertIs<Result.Success<Unit>>(ChangePasswordUseCase().execute("pw-new"))
        // After the change, the old password is refused with InvalidCredentials.
        assertEquals(ErrorEntity.Login.InvalidCredentials, (logIn("pw-old") as Result.Error).error)
        assertIs<Result.Success<String>>(logIn("pw-new"))

        assertIs<Result.Success<Unit>>(DeleteAccountUseCase().execute())
        // After deletion, the account's name and last password no longer log in.
        assertEquals(ErrorEntity.Login.InvalidCredentials, (logIn("pw-new") as Result.Error).error)
        // Typed in capitals, the deleted name is refused too, and the guest keeps its session.
        val guestToken = GetAppSettingsUseCase().execute().first().sessionToken
        assertEquals(ErrorEntity.Login.InvalidCredentials, (LogInAfterAnonymousSignInUseCase().execute(name.uppercase(), "pw-new") as Result.Error).error)
        // The failed login must leave the guest session token unchanged.
        assertEquals(guestToken, GetAppSettingsUseCase().execute().first().sessionToken)
    }

    @Test
    fun deviceIdGuestOptinAndNotificationFlags() = runBlocking {
        // A second SetDeviceId call keeps the id from the first, so a device id, once set, is not
        // regenerated.
        SetDeviceIdUseCase().execute()
        val id = GetDeviceIdUseCase().execute().first()
        SetDeviceIdUseCase().execute()
        assertEquals(id, GetDeviceIdUseCase().execute().first())
        // The account created before the test makes the user not a guest until the logout below.
        assertFalse(GetIsGuestUseCase().execute().first())
        UpdatePedalSubscriptionStateAppSettingsUseCase().execute()
        val settings = GetAppSettingsUseCase().execute().first()
        // The pedal-screen update sets only the pedal-screen flag. The profile flag stays false
        // until its own update.
        assertEquals(listOf(true, false), listOf(settings.optinVisibilityOnPedalScreen, settings.optinVisibilityOnProfileScreen))
        UpdateProfileSubscriptionStateAppSettingsUseCase().execute()
        assertTrue(GetAppSettingsUseCase().execute().first().optinVisibilityOnProfileScreen)
        for (asked in listOf(false, true)) {
            SetNotificationPermissionAskedUseCase().execute(asked)
            assertEquals(asked, GetIsNotificationPermissionAskedUseCase().execute().first())
        }
        LogOutUseCase().execute()
        // The device id survives logout, while the session becomes a guest one.
        assertEquals(id, GetDeviceIdUseCase().execute().first())
        assertTrue(GetIsGuestUseCase().execute().first())
        assertFalse(GetIsBannerShowedUseCase().execute().first())
    }

    @Test
    fun aTakenUserNameIsRefusedAndAFreeOneBecomesTheLogInName() = runBlocking {
        val user = GetUserUseCase().execute()
        // standin_artist is expected to be taken already, so the update is refused and the name
        // stays as it was.
        assertEquals(ErrorEntity.CreateAccount.UserNameIsAlreadyUsed,
            (UpdateUserUseCase().execute(user.copy(userName = "standin_artist")) as Result.Error).error)
        assertEquals(name, GetUserUseCase().execute().userName)
        // A free name is accepted and becomes the login name, with the password unchanged.
        assertIs<Result.Success<Unit>>(UpdateUserUseCase().execute(user.copy(userName = "$name-2")))
        LogOutUseCase().execute()
        GuestLogInUseCase().execute()
        assertIs<Result.Success<String>>(LogInAfterAnonymousSignInUseCase().execute("$name-2", "pw-old"))
        Unit
    }

    private fun marketingRows(email: String): String {
        // The base URL comes from a system property and must end with a slash, since classes/ is
        // appended directly.
        val base = System.getProperty("NEURO_PARSE_URL")
        // The where filter is JSON, URL-encoded for the query string.
        val where = URLEncoder.encode("{\"email\":\"$email\"}", "UTF-8")
        val request = HttpRequest.newBuilder(URI("${base}classes/MarketingSubscription?where=$where"))
            .header("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID")
            .header("X-Parse-Master-Key", "stand-in-master-key").build()
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
    }
}
