/*
 * Drives the hub scene and pedal use cases against one hub found after the library starts.
 * PER_CLASS lets @BeforeAll and @AfterAll be instance methods, so one library, one guest login and
 * one hub id serve every test. The tests share hub state, which is why each writes its own scene
 * slots: 5 to 10 in one test, 11 in another. The helpers take the first emission of the hub, its
 * API and its active scene. until polls a condition, because writes reach the hosted pedal some
 * time after the call returns.
 */
package com.fentatec.neuromultiplatform.domain.usecases.hub

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.SendAllInfo
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.hub.scene.*
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetHubsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCurrentStateHardwareOptionsEditorUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.SetControlValueUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance
import org.koin.core.context.stopKoin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetHubByIdUseCase as GetHubById

/** The stand-in hub (stubs/hidapi) with pedal 263 on port 1, channel 1; one library for the class. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HubJobTest {
    /**
     * Set once in start and read by every helper. A test that runs before start has set it would
     * throw.
     */
    private lateinit var hubId: String

    @BeforeAll
    fun start() = runBlocking {
        startLibrary()
        GuestLogInUseCase().execute()
        // The hub registers once its first poll has listed the pedal behind it.
        hubId = withTimeout(30_000) { GetHubsUseCase().execute().first { it.any { h -> h.scenePedals.isNotEmpty() } } }.single().id
    }

    @AfterAll
    fun stop() { stopKoin() }

    private suspend fun hub(): Hub = GetHubById().execute(hubId).first()
    private suspend fun api(): HubApi = GetHubApiUseCase().execute(hubId).first()
    /**
     * The !! fails the test if the hub has no active scene.
     */
    private suspend fun active() = GetActiveSceneUseCase().execute(hubId).first()!!

    /**
     * The parameter description used for every control write in these tests. Each value written
     * through it is read back from byte 0 by hostedLevel.
     */
    private val level = PedalParameterDescription("level", 0, 127, 0, ParametricSendInfo(0, SendType.CONTROL_8BIT_SA26X, null), SendAllInfo(0, 8))

    /** Byte 0 (the level) of the pedal behind the hub on [channel], as the hub reads it back. */
    private suspend fun hostedLevel(channel: Int = 1) =
        (api().getFullPedalParams(263, channel, 1) as? Result.Success)?.value?.data?.getOrNull(0)?.toInt()?.and(0xFF)

    /**
     * Checks every 100 ms and throws a timeout after 10 s if the condition never holds.
     */
    private suspend fun until(check: suspend () -> Boolean) = withTimeout(10_000) { while (!check()) delay(100) }

    @Test
    fun findsTheHubWithItsPedalAndReachesIt() = runBlocking {
        val hub = hub()
        // The hub reports product 164, and its only hosted pedal is product 263.
        assertEquals(164, hub.type.productId)
        val hosted = hub.scenePedals.single()
        assertEquals(263 to 1, hosted.type.productId to hosted.midiChannel)

        // An unknown pedal id changes nothing; the hosted pedal moves to channel 2, where control
        // writes follow it, and back.
        SetHubPedalChannelUseCase().execute(hubId, "no such pedal", 3)
        SetControlValueUseCase().execute(hosted.id, level, 17)
        until { hostedLevel() == 17 }
        SetHubPedalChannelUseCase().execute(hubId, hosted.id, 2)
        // updateConnectedPedals asks the hub again, so this checks the hub itself now lists the
        // pedal on channel 2, not just the local model.
        assertEquals(listOf(2), (api().updateConnectedPedals() as Result.Success).value!!.map { it.midi_channel })
        assertEquals(2, hub().scenePedals.single().midiChannel)
        SetControlValueUseCase().execute(hosted.id, level, 38)
        // A write after the move reaches the pedal on channel 2.
        until { hostedLevel(2) == 38 }
        SetHubPedalChannelUseCase().execute(hubId, hosted.id, 1)
        assertEquals(listOf(1), (api().updateConnectedPedals() as Result.Success).value!!.map { it.midi_channel })

        SetHubHardwareOptionsUseCase().execute(hubId, mapOf("channel" to 5L, "exp_calibration_max" to 1000L))
        until {
            val options = (api().getHardwareOptions(hub.type.hardwareOptionsReadMessageType!!) as Result.Success).value!!
            // Worked numbers: channel 5 appears at byte 1. 1000 is 0x03E8, so somewhere in the
            // options the bytes 3 and 0xE8 appear next to each other, high byte first.
            options[1] == 5.toByte() && options.toList().windowed(2).contains(listOf(3.toByte(), 0xE8.toByte()))
        }
        // The hub's hardware options editor shows them.
        val editor = withTimeout(10_000) { GetPedalCurrentStateHardwareOptionsEditorUseCase().execute(hubId, 164).first { it.valueMap["channel"] == 5L } }
        assertEquals(1000L, editor.valueMap["exp_calibration_max"])
    }

    @Test
    fun buildsSavesReadsBackAndReordersScenes() = runBlocking {
        val pedalType = hub().scenePedals.single().type
        GetActiveSceneUseCase().execute(hubId)
        SetNewEmptySceneUseCase().execute(hubId)
        assertTrue(active().pedals.isEmpty())
        AddAllConnectedPedalsToSceneUseCase().execute(hubId)
        // The scene has five port slots, indexed by port. Only port 1 holds the plugged-in pedal.
        assertEquals(listOf(null, 263, null, null, null), active().pedals.map { it?.productId })
        // Port 3 has no pedal: a placeholder; the plugged-in pedal added again changes nothing.
        assertIs<Result.Success<Unit>>(AddPedalToSceneUseCase().execute(hubId, 3, pedalType))
        val before = active()
        AddPedalToSceneUseCase().execute(hubId, 1, pedalType)
        assertEquals(before, active())
        assertEquals(listOf(null, 263, null, 263, null), active().pedals.map { it?.productId })

        // A request of 20 for port 3 shows up as 15 in the scene, as the assertion below checks.
        SetHubDataPedalChannelUseCase().execute(hubId, 3, 20)
        SetHubDataPedalEngagementUseCase().execute(hubId, 1, 0)
        // Opening the editor on port 1 makes it the target of the parameter write and of the read
        // that follows.
        OpenEditorOnSceneUseCase().execute(hubId, 1)
        SetScenePedalParamUseCase().execute(hubId, 263, level, 0x5A)
        val edited = GetActiveHubEditorData().execute(hubId)!!
        // The editor data shows port 1, engagement 0 (set just above) and the level 0x5A in byte
        // 0.
        assertEquals(listOf(1, 0, 0x5A), listOf(edited.slotIndex, edited.engaged, edited.data[0].toInt()))
        // Copies the edited data into the placeholder on port 3 and marks it engaged.
        SetPedalDataToSceneUseCase().execute(hubId, 3, active().pedals[3]!!.copy(engaged = 1, dataSize = edited.dataSize, data = edited.data))
        assertEquals(listOf(15, 1, 0x5A), active().pedals[3]!!.let { listOf(it.channel, it.engaged, it.data[0].toInt()) })
        // The level written through the editor also reaches the pedal behind the hub.
        until { hostedLevel() == 0x5A }

        // A blank name is replaced with "New scene".
        SetSceneNameUseCase().execute(hubId, "")
        assertEquals("New scene", active().name)
        SetSceneNameUseCase().execute(hubId, "Verse")
        assertIs<Result.Success<Unit>>(SaveSceneUseCase().execute(hubId, 5, active()))
        // Clearing the active scene before selecting slot 5 proves the values below come from the
        // saved slot.
        SetNewEmptySceneUseCase().execute(hubId)
        SelectSceneSlotUseCase().execute(hubId, 5)
        val read = active()
        assertEquals("Verse", read.name)
        assertEquals(listOf(null, 1, null, 15, null), read.pedals.map { it?.channel })
        assertEquals(0x5A, read.pedals[3]!!.data[0].toInt())

        // A blank stored name also becomes "New scene", as slot 5 shows in the check below.
        SetAndStoreSceneNameUseCase().execute(hubId, 5, " ")
        CopySceneUseCase().execute(hubId, 5)
        PasteSceneUseCase().execute(hubId, 6)
        MoveSceneUseCase().execute(hubId, 6, 7)
        // Trace: slot 5 is copied to 6, 6 is moved to 7 (6 is left null), then 7 and 8 are
        // swapped. Slot 7 then reads "" and slot 8 reads "New scene".
        assertIs<Result.Success<Unit>>(SwapScenesUseCase().execute(hubId, 7, 8))
        // The export is a string that is imported into slot 9 under a new name.
        val exported = (ExportSceneUseCase().execute(hubId, 5) as Result.Success).value!!
        assertIs<Result.Success<Unit>>(ImportSceneUseCase().execute(hubId, 9, exported, "Chorus"))
        assertEquals(listOf("New scene", null, "", "New scene", "Chorus"), hub().presetSlots.slice(5..9))
        SelectSceneSlotUseCase().execute(hubId, 9)
        // The imported scene has the same pedals on ports 1 and 3 as the exported one.
        assertEquals(listOf(null, 263, null, 263, null), active().pedals.map { it?.productId })
        RemovePedalFromSceneUseCase().execute(hubId, 3)
        assertEquals(listOf(null, 263, null, null, null), active().pedals.map { it?.productId })

        // A preset reaches the scene's pedal and the pedal behind the hub, and a placeholder's
        // stands in the saved scene; an empty slot takes none.
        val factory = (GetFactoryPresetsUseCase().execute() as Result.Success).value!!.single { it.pedalInfo.productId == 263 }
        // Port 3 is empty after the removal, so applying the preset to it adds nothing.
        SetPresetToHubPedalEditorUseCase().execute(hubId, 3, factory)
        assertEquals(null, active().pedals[3])
        SetPresetToHubPedalEditorUseCase().execute(hubId, 1, factory)
        // The factory preset sets byte 0 to 128 on the scene's pedal, and the same value then
        // reaches the hosted pedal.
        assertEquals(128, active().pedals[1]!!.data[0].toInt() and 0xFF)
        until { hostedLevel() == 128 }
        AddPedalToSceneUseCase().execute(hubId, 3, pedalType)
        SetPresetToHubPedalEditorUseCase().execute(hubId, 3, factory)
        // Port 3 gets a placeholder again and the preset is applied to it, so the saved slot 10
        // keeps 128 there too.
        assertIs<Result.Success<Unit>>(SaveSceneUseCase().execute(hubId, 10, active()))
        SetNewEmptySceneUseCase().execute(hubId)
        SelectSceneSlotUseCase().execute(hubId, 10)
        assertEquals(128, active().pedals[3]!!.data[0].toInt() and 0xFF)

        SetEncounterSelectedStateUseCase().execute(true)
        assertTrue(GetEncounterSelectedStateUseCase().execute().first())

        assertIs<Result.Success<Unit>>(EraseAllHubScenesUseCase().execute(hubId))
        // After the erase, every slot name is null or empty.
        assertTrue(hub().presetSlots.all { it.isNullOrEmpty() })
    }

    @Test
    fun refusesAnUnknownHubAndABrokenExportAndSavesABlankNamedSceneEmpty() = runBlocking {
        val pedal = HubPedalData(263, 1, 1, 0, 1, 0, "", persistentListOf())
        val scene = HubScene.defaultScene().copy(pedals = persistentListOf(null, pedal), name = "Bridge")
        // An unknown hub id makes the save fail with an error rather than throw.
        assertIs<Result.Error<Unit>>(SaveSceneUseCase().execute("no such hub", 11, scene))
        // An export string with no scene data between its markers is refused with an error.
        assertIs<Result.Error<Unit>>(ImportSceneUseCase().execute(hubId, 11, "START_DATA;USER_SCENE;SIZE=776;END_DATA", "Bad"))
        // Saving with a blank name succeeds, but the scene read back from slot 11 has no pedals,
        // even though port 1 was filled.
        assertIs<Result.Success<Unit>>(SaveSceneUseCase().execute(hubId, 11, scene.copy(name = " ")))
        GetActiveSceneUseCase().execute(hubId)
        SelectSceneSlotUseCase().execute(hubId, 11)
        assertEquals(List<HubPedalData?>(5) { null }, active().pedals)
    }
}
