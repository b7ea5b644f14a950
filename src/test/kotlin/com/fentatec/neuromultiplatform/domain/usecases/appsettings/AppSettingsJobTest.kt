/*
 * Runs the app-settings use cases against a started library and the backend. It covers onboarding
 * flags, the app config and its update status, the version list, and the launcher update status.
 * Each test starts the library, mostly logs in as a guest, and stops Koin afterwards so the next
 * one starts fresh. After each config update or version check, the update status is read back
 * through GetAppSettingsUseCase.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.app.platform
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.domain.entities.app_config.AppUpdateStatus
import com.fentatec.neuromultiplatform.domain.entities.app_config.LauncherUpdateStatus
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.stopKoin
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class AppSettingsJobTest {
    @AfterTest
    fun stop() = stopKoin()

    /**
     * Reads the update status the last config update or version check left in the settings.
     */
    private suspend fun updateStatus() = GetAppSettingsUseCase().execute().first().appConfig.updateStatus

    @Test
    fun `onboarding flags stay cleared over a restart, and the config and versions come from the backend`() = runBlocking {
        // The same directory goes to both starts, so the second start sees the settings the first
        // one saved.
        val dir = Files.createTempDirectory("realm").toString()
        startLibrary(dir)
        assertIs<Result.Success<Unit>>(GuestLogInUseCase().execute())
        with(GetAppSettingsUseCase().execute().first()) { assertTrue(showOnboarding && showShortOnboarding && showSoundCheckOnboarding) }
        RemoveOnboardingUseCase().execute()
        RemoveShortOnboardingUseCase().execute()
        RemoveSoundCheckOnboardingUseCase().execute()
        // Stopping Koin and starting again over the same directory stands in for an app restart.
        stopKoin()

        startLibrary(dir)
        with(GetAppSettingsUseCase().execute().first()) { assertFalse(showOnboarding || showShortOnboarding || showSoundCheckOnboarding) }
        assertFalse(GetAppConfigUpdateState().execute().first())
        UpdateAppConfigUseCase().execute("1.0.0") // below the backend's latest critical version 1.5.0
        // The config-update state is false before the update and true after it.
        assertTrue(GetAppConfigUpdateState().execute().first())
        with(GetAppSettingsUseCase().execute().first().appConfig) {
            // The backend gives 2.0.0 as the actual version, and 1.0.0 is below the critical
            // 1.5.0, so the status is CRITICAL_UPDATE.
            assertEquals("2.0.0", actualVersion)
            assertEquals(AppUpdateStatus.CRITICAL_UPDATE, updateStatus)
            assertEquals(listOf("standin_artist"), adminUsernames)
        }
        UpdateAppConfigUseCase().execute("2.0") // a short form of the actual version
        // "2.0" counts as equal to "2.0.0", so there is no update.
        assertEquals(AppUpdateStatus.NO_UPDATE, updateStatus())

        val versions = GetAppVersionsUseCase().execute().getOrThrow()
        // Duplicates are kept, so the use case does not merge equal versions.
        assertEquals(listOf("1.5.0" to true, "2.0.0" to false, "2.0.0" to false), versions.map { it.version to it.isCritical })
    }

    @Test
    fun `a version between the critical and the actual one is an optional update`() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        UpdateAppConfigUseCase().execute("1.8.0")
        // 1.8.0 is not below the critical 1.5.0 but is below the actual 2.0.0, hence
        // OPTIONAL_UPDATE.
        assertEquals(AppUpdateStatus.OPTIONAL_UPDATE, updateStatus())
    }

    @Test
    fun `a critical actual version on the backend is critical for an older app, not for the same one`() = runBlocking {
        val koin = startLibrary()
        GuestLogInUseCase().execute()
        val token = GetAppSettingsUseCase().execute().first().sessionToken!!
        val queryApi = koin.get<QueryApi>()
        // A critical 2.0.0 row is added with the guest's token and deleted in finally, so other
        // tests see the backend without it.
        val row = queryApi.add(token, "AppVersion", """{"version":"2.0.0","platform":"macos","isCritical":true}""")
        try {
            // 1.9.0 is below that critical 2.0.0, so the check reports an update that is critical
            // and also sets the status read next.
            with((CheckAppVersionUseCase().execute("1.9.0") as Result.Success).value!!) { assertTrue(hasUpdate && isCritical) }
            assertEquals(AppUpdateStatus.CRITICAL_UPDATE, updateStatus())
            // The same version has no update and sets the status back to NO_UPDATE.
            assertFalse((CheckAppVersionUseCase().execute("2.0.0") as Result.Success).value!!.hasUpdate)
            assertEquals(AppUpdateStatus.NO_UPDATE, updateStatus())
            // An app newer than the backend's actual version has no update either.
            assertFalse((CheckAppVersionUseCase().execute("2.0.1") as Result.Success).value!!.hasUpdate)
        } finally {
            queryApi.delete(token, "AppVersion", row.objectId)
        }
    }

    @Test
    fun `the launcher status file is read on Windows only, and a downloaded launcher asks for the dialog`() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        val launcher = CheckLauncherUpdateStatusUseCase()
        val os = platform.name // the platform the library caches stays this one
        try {
            // While os.name names Windows, the use case reads and writes its status file.
            System.setProperty("os.name", "Windows 11")
            launcher.setUpdateStatus(LauncherUpdateStatus.DOWNLOADED)
            assertEquals(LauncherUpdateStatus.DOWNLOADED, launcher.execute().status)
            assertTrue(ShouldShowUpdateDialogUseCase().execute())
            // Clearing the flags brings the status back to NO_UPDATE, and the dialog check to
            // false.
            launcher.clearUpdateFlags()
            assertEquals(LauncherUpdateStatus.NO_UPDATE, launcher.execute().status)
            assertFalse(ShouldShowUpdateDialogUseCase().execute())
            // A DOWNLOADED status is left written before os.name is restored.
            launcher.setUpdateStatus(LauncherUpdateStatus.DOWNLOADED)
        } finally {
            System.setProperty("os.name", os)
        }
        // Once the original os.name is back, the status reads NO_UPDATE and no dialog is asked
        // for, even though DOWNLOADED was written last.
        assertEquals(LauncherUpdateStatus.NO_UPDATE, launcher.execute().status)
        assertFalse(ShouldShowUpdateDialogUseCase().execute())
    }
}
