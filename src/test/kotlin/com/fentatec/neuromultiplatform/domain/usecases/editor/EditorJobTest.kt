/*
 * Builds an editor from a pedal's raw bytes and turns it back into bytes. It then saves the editor
 * as a preset, rebuilds an editor from that preset and edits the preset through the global editor
 * session. A second test works the global editor session itself: updates and closes are keyed by
 * preset id, and only the matching session is touched. It also checks the desktop-editor flag and
 * the player settings counter. The library is started before and stopped after every test, so the
 * global session starts empty each time.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetDesktopEditorVisibleUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetEditorPlayerSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.SetDesktopEditorVisibleUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateEditorPlayerSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetEditorFromPedalTypeByProductIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalTypeByProductIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPresetParamsAsByteArrayUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.GetEditorFromPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.SaveEditorUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.library.GetLibraryPresetsByParentIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertIs
import kotlin.test.assertSame

class EditorJobTest {
    // level 10, time 0x0102, rate 0x00000304, engage 1 (the seeded pedal 263's send-all layout, low byte first)
    private val pedalBytes = byteArrayOf(10, 2, 1, 4, 3, 0, 0, 1)

    @BeforeTest fun start() { startLibrary() }
    @AfterTest fun stop() { stopKoin() }

    @Test
    fun `editor from the pedal type, changed, saved as a preset and rebuilt from it`() = runBlocking {
        assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
        // assertNotNull also returns the editor as non-null for the rest of the test.
        val editor = assertNotNull(GetEditorFromPedalTypeByProductIdUseCase().execute(263, pedalBytes.toList().toImmutableList()))
        assertEquals(setOf("level", "time", "rate", "engage"), editor.currentEditorElementsMap.keys)
        assertEquals(mapOf("level" to 10L, "time" to 0x0102L, "rate" to 0x0304L, "engage" to 1L), editor.valueMap)
        val bytes = GetPresetParamsAsByteArrayUseCase()
        // The produced array may be longer than the layout, so only its first 8 bytes are
        // compared.
        assertContentEquals(pedalBytes, bytes.execute(editor).copyOf(8))
        // 200 does not fit a signed byte: it is stored as -56, which is why the check compares
        // against 200.toByte().
        val changed = editor.update { updatePedalValue("level", 200) }
        assertEquals(200.toByte(), bytes.execute(changed)[0])

        // The current user's id is the parent id under which the saved preset is listed.
        val userId = GetCurrentUserIdUseCase().execute().first()
        val pedalType = (GetPedalTypeByProductIdUseCase().execute(263))!!
        val saved = SaveEditorUseCase().execute(changed, pedalType, "Bright", "", null, null, null, null)
        assertIs<Result.Success<*>>(saved)
        // Saving may reach the library flow later, so the test waits up to 10 s for a non-empty
        // emission. single then requires exactly one preset for this user.
        val preset = withTimeout(10_000) { GetLibraryPresetsByParentIdUseCase().execute(userId).first { it.isNotEmpty() } }.single()
        val rebuilt = GetEditorFromPresetUseCase().execute(preset)
        assertEquals(changed.valueMap, rebuilt.valueMap)
        // Bytes produced from the stored preset match those from the changed editor, so the save
        // round trip lost nothing.
        assertContentEquals(bytes.execute(changed), bytes.execute(preset))
        // Opens a session for the preset so that the update below, keyed by the same id, has a
        // session to land in.
        InitializeGlobalEditorUseCase().execute(EditorScreenArgs.PresetEditing(preset.id, false), rebuilt, preset)
        UpdatePresetInGlobalEditorUseCase().execute(preset.copy(name = "Brighter"), preset.id)
        assertEquals("Brighter", GetCurrentGlobalEditorUseCase().execute().value!!.preset!!.name)
        // an unknown product gives no editor
        assertNull(GetEditorFromPedalTypeByProductIdUseCase().execute(999, pedalBytes.toList().toImmutableList()))
    }

    @Test
    fun `global editor session and editor flags`() = runBlocking {
        val editor = GetEditorFromPedalTypeByProductIdUseCase().execute(263, pedalBytes.toList().toImmutableList())!!
        // A second editor built from the same bytes is a separate instance, so assertSame can tell
        // which one the session holds.
        val other = GetEditorFromPedalTypeByProductIdUseCase().execute(263, pedalBytes.toList().toImmutableList())!!
        val current = GetCurrentGlobalEditorUseCase()
        // updating without a session keeps none
        UpdateGlobalEditorUseCase().execute(other)
        assertNull(current.execute().value)
        InitializeGlobalEditorUseCase().execute(EditorScreenArgs.PresetEditing("p1", false), editor)
        assertEquals("p1", current.execute().value!!.presetId)
        // an update for another preset is dropped, one for the open preset lands
        UpdateGlobalEditorUseCase().execute(other, presetId = "p2")
        assertSame(editor, current.execute().value!!.editor)
        UpdateGlobalEditorUseCase().execute(other, presetId = "p1")
        assertSame(other, current.execute().value!!.editor)
        // closing another preset's editor keeps this one open
        CloseGlobalEditorUseCase().execute(presetId = "p2")
        assertNotNull(current.execute().value)
        CloseGlobalEditorUseCase().execute(presetId = "p1")
        assertNull(current.execute().value)

        SetDesktopEditorVisibleUseCase().execute(true)
        assertEquals(true, GetDesktopEditorVisibleUseCase().execute())
        val player = GetEditorPlayerSettingsUseCase().execute()
        // The settings flow is read once before and once after the update, taking the first
        // emission each time.
        val before = player.first()
        UpdateEditorPlayerSettingsUseCase().execute(true)
        val after = player.first()
        assertEquals(true, after.isEditorPlayerShowed)
        // A single update raises the update count by exactly one.
        assertEquals(before.editorPlayerUpdateCount + 1, after.editorPlayerUpdateCount)
    }
}
