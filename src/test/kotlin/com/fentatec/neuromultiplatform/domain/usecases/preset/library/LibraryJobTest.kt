/*
 * Covers the preset library and folder use cases for a new account, then checks that all of it
 * comes back after a restart. The test logs in as guest, creates an account, waits for the first
 * preset and folder synchronization, builds folders, saves and edits presets, and checks lists
 * through names and folderNames, which wait for a flow to reach an expected count before reading.
 * Stopping Koin and starting again begins with an empty local database, so the second half can
 * pass only with data held on the backend.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.library

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.domain.entities.XmlPresetData
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.CreateAccountAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.LogInAfterAnonymousSignInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetEditorFromPedalTypeByProductIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalTypeByProductIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.SaveEditorUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.SavePresetAsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.UpdatePresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.filter.GetLibraryPresetFilterUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.filter.SetLibraryPresetFilterUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.selected_preset.GetSelectedPresetIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.selected_preset.SetSelectedPresetIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.CreatePresetsFolderUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.GetIsFirstPresetFolderSynchronizationUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.GetPresetsFolderByIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.GetPresetsFoldersByParentIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.RemovePresetsFolderUseCase
import com.fentatec.neuromultiplatform.domain.usecases.presets_folder.RenamePresetsFolderUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class LibraryJobTest {
    @AfterTest fun stop() { stopKoin() }

    /**
     * Builds a folder with the given id, name and parent and fixed values for the remaining
     * fields.
     */
    private fun folder(id: String, name: String, parentId: String) =
        PresetFolder(id, null, name, parentId, persistentListOf(), "", 0, 0, false)

    /**
     * Waits up to 20 seconds for exactly count presets under the parent, then returns their names
     * sorted, so saving order does not matter.
     */
    private suspend fun names(parentId: String, count: Int) = withTimeout(20_000) {
        GetLibraryPresetsByParentIdUseCase().execute(parentId).first { it.size == count }
    }.map { it.name }.sorted()

    private suspend fun folderNames(parentId: String, count: Int) = withTimeout(20_000) {
        GetPresetsFoldersByParentIdUseCase().execute(parentId).first { it.size == count }
    }.map { it.name }.sorted()

    /**
     * Both first-synchronization flags must turn false, presets before folders, within one
     * 60-second limit.
     */
    private suspend fun synced() = withTimeout(60_000) {
        GetIsFirstPresetSynchronizationUseCase().execute().first { !it }
        GetIsFirstPresetFolderSynchronizationUseCase().execute().first { !it }
    }

    /**
     * Reads a single emission without waiting and throws NoSuchElementException if no preset has
     * the name.
     */
    private suspend fun preset(parentId: String, name: String): Preset =
        GetLibraryPresetsByParentIdUseCase().execute(parentId).first().first { it.name == name }

    @Test
    fun `a user's folders and presets reach the backend and sync back to a new local database`() = runBlocking {
        startLibrary()
        assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
        val guestId = GetCurrentUserIdUseCase().execute().first()
        // a guest may not make folders
        assertEquals(ErrorEntity.InGuestModeError, (CreatePresetsFolderUseCase().execute(folder("g", "G", guestId)) as Result.Error).error)
        // A nanoTime-based name keeps each run's account and folder ids distinct.
        val name = "lib${System.nanoTime()}"
        val (f1, f2) = "$name-f1" to "$name-f2"
        assertIs<Result.Success<*>>(CreateAccountAfterAnonymousSignInUseCase().execute(name, "$name@example.invalid", "pass-$name", false))
        // Waits until the user id has changed from the guest's to the new account's.
        val userId = GetCurrentUserIdUseCase().execute().first { it != guestId }
        synced()

        val create = CreatePresetsFolderUseCase()
        // Rock and Jazz sit at the user's root and Live inside Rock, so the root shows two folders
        // and f1 one.
        listOf(folder(f1, "Rock", userId), folder(f2, "Jazz", userId), folder("$name-f3", "Live", f1))
            .forEach { assertIs<Result.Success<*>>(create.execute(it)) }
        assertIs<Result.Success<*>>(RenamePresetsFolderUseCase().execute(f2, "Blues"))
        assertEquals(listOf("Blues", "Rock"), folderNames(userId, 2))
        assertEquals(listOf("Live"), folderNames(f1, 1))
        assertEquals("Blues", GetPresetsFolderByIdUseCase().execute(f2).first().name)

        val editor = GetEditorFromPedalTypeByProductIdUseCase().execute(263, persistentListOf(10, 2, 1, 4, 3, 0, 0, 1))!!
        val pedalType = GetPedalTypeByProductIdUseCase().execute(263)!!
        // Saves the editor as a root preset named Bright.
        assertIs<Result.Success<*>>(SaveEditorUseCase().execute(editor, pedalType, "Bright", "", null, null, null, null))
        val xml = XmlPresetData(263, null, null, "from a file", "Imported", null, null, mapOf("level" to 50L, "time" to 7L, "rate" to 9L, "engage" to 0L))
        assertIs<Result.Success<*>>(SaveImportedPresetUseCase().execute(xml))
        // an empty import is refused, an unknown pedal too
        assertEquals(ErrorEntity.Unknown, (SaveImportedPresetUseCase().execute(null) as Result.Error).error)
        assertEquals(ErrorEntity.Network.NotFound, (SaveImportedPresetUseCase().execute(xml.copy(productId = 999)) as Result.Error).error)
        // A copy saved as Bright 2 makes three root presets: Bright, Bright 2 and Imported.
        assertIs<Result.Success<*>>(SavePresetAsUseCase().execute(preset(userId, "Bright").copy(name = "Bright 2")))
        assertEquals(listOf("Bright", "Bright 2", "Imported"), names(userId, 3))

        val imported = preset(userId, "Imported")
        // Trace: Imported is renamed Clean and moved into f1, Bright is duplicated under the same
        // name and Bright 2 removed, leaving Bright twice at the root and Clean in f1.
        assertIs<Result.Success<*>>(RenameLibraryPresetUseCase().execute(imported.id, "Clean"))
        assertIs<Result.Success<*>>(MovePresetUseCase().execute(imported.id, f1))
        assertIs<Result.Success<*>>(DuplicateLibraryPresetUseCase().execute(preset(userId, "Bright").id))
        assertIs<Result.Success<*>>(RemoveLibraryPresetUseCase().execute(preset(userId, "Bright 2").id))
        assertEquals(listOf("Bright", "Bright"), names(userId, 2))
        assertEquals(listOf("Clean"), names(f1, 1))
        // With two presets named Bright, preset() returns the first the flow lists.
        val bright = preset(userId, "Bright")
        assertIs<Result.Success<*>>(UpdatePresetUseCase().execute(bright.copy(description = "warm")))
        assertEquals("warm", GetLibraryPresetsByIdUseCase().execute(bright.id).first()!!.description)
        // Removing Blues leaves Rock as the only root folder.
        assertIs<Result.Success<*>>(RemovePresetsFolderUseCase().execute(f2))
        assertEquals(listOf("Rock"), folderNames(userId, 1))

        // The filter and selected preset are only read back here; they are not checked after the
        // restart.
        SetLibraryPresetFilterUseCase().execute(PresetFilter(PresetFilter.SortType.PRESET_NAME))
        assertEquals(PresetFilter.SortType.PRESET_NAME, GetLibraryPresetFilterUseCase().execute().first().sortType)
        SetSelectedPresetIdUseCase().execute(bright.id)
        assertEquals(bright.id, GetSelectedPresetIdUseCase().execute().first())

        // the same user on a new, empty local database gets it all back
        stopKoin()
        // As in the first half, the guest login comes first and the account login follows it.
        startLibrary()
        assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
        assertIs<Result.Success<*>>(LogInAfterAnonymousSignInUseCase().execute(name, "pass-$name"))
        synced()
        // After sync the root folders, root presets, the contents of f1 and the edited description
        // all match their state before the restart.
        assertEquals(listOf("Rock"), folderNames(userId, 1))
        assertEquals(listOf("Bright", "Bright"), names(userId, 2))
        assertEquals(listOf("Clean"), names(f1, 1))
        assertEquals("warm", GetLibraryPresetsByIdUseCase().execute(bright.id).first()!!.description)
    }
}
