/*
 * Checks the pedal use cases on one connected pedal in a fixed sequence. The class has a single
 * instance and runs its tests in @Order order, so the pedal field set in start() and every value,
 * slot name and backup written to the device carry over from one test to the next, and each test's
 * expectations depend on what the earlier ones left. The helpers send, stateIs and slotsAre write
 * control values, wait for the read-back state and reread slot names; each waits under a timeout
 * and then asserts on the last values seen, so a slow device fails with those values rather than a
 * bare timeout.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.firmware_update.FirmwareUpdateUseCase
import com.fentatec.neuromultiplatform.domain.usecases.firmware_update.GetDevicesFirmwareUseCase
import com.fentatec.neuromultiplatform.domain.usecases.firmware_update.GetIsNemesisADTUseCase
import com.fentatec.neuromultiplatform.domain.usecases.firmware_update.GetLatestFirmwareByProductIdUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.list.BurnPresetFromPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.CopyPedalMemoryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.ErasePedalMemoryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.GetCopiedPresetNameUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.MovePedalMemoryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.PastePedalMemoryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.RenamePedalMemoryPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory.SwapPedalMemoryPresetsUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.koin.core.context.stopKoin
import java.net.URL
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The pedal catalogue, USB control, preset memory and firmware update on the stand-in pedal
 * (stubs/hidapi) and the backend stand-in. One library start for the class: each start scans for the
 * one stand-in pedal, and scans outlive stopKoin. The firmware update runs last.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class PedalJobTest {
    /**
     * Replaced in start() once the pedal has a remote id; later tests use only this copy.
     */
    private lateinit var pedal: Pedal

    @BeforeAll
    fun start() = runBlocking {
        startLibrary()
        assertIs<Result.Success<*>>(GuestLogInUseCase().execute())
        // Waits up to a minute for the scan to report a pedal; single() requires exactly one.
        pedal = withTimeout(60_000) { GetConnectedPedalsUseCase().execute().first { it.isNotEmpty() } }.single()
        // Before it is added the pedal is reported as connected but not added.
        assertEquals(pedal.id, withTimeout(10_000) { GetConnectedNotAddedPedalUseCase().execute().first() }?.id)
        assertIs<Result.Success<*>>(AddNewPedalUseCase().execute(pedal))
        // The stored pedal is awaited until the backend has given it a remote id.
        pedal = withTimeout(20_000) { GetPedalByIdUseCase().execute(pedal.id).first { it.remoteId != null } }
    }

    @AfterAll
    fun stop() {
        stopKoin()
    }

    /**
     * Casts to Success and unwraps, so an Error result throws ClassCastException and a null value
     * throws through !!.
     */
    private fun <T> Result<T>.ok(): T = (this as Result.Success<T>).value!!
    /**
     * send and stateIs pair values with these names by position, so this order matters.
     */
    private val values = listOf("level", "time", "rate", "engage")
    private fun state() = GetPedalCurrentStateEditorUseCase().execute(pedal.id)
    private suspend fun stateIs(vararg v: Long) {
        // seen keeps the values of the last emission; withTimeoutOrNull returns null instead of
        // throwing, so assertEquals then reports what was last seen. For example stateIs(128,
        // 1000) compares only level and time.
        var seen: List<Long?>? = null
        // The first v.size of level (8-bit), time (16-bit), rate (32-bit) and engage.
        withTimeoutOrNull(10_000) { state().first { e -> seen = values.take(v.size).map { e?.valueMap?.get(it) }; seen == v.toList() } }
        assertEquals(v.toList(), seen)
    }
    private suspend fun send(vararg v: Long) {
        // zip pairs the given values with the names by position, so fewer than four values send
        // only the first controls.
        val editor = GetPedalEditorUseCase().execute(pedal.id).first()
        SendAllUseCase().execute(pedal.id, editor.updateValueMap(values.zip(v.toList()).toMap()))
    }
    /** Reads the slot names from the pedal and checks those from [from] on (an empty slot is stored as ""). */
    private suspend fun slotsAre(from: Int, vararg names: String?) {
        // The preset list is reread from the pedal through its API first, so the slot names
        // reflect the device.
        UpdatePedalPresetsUseCase().execute(pedal.id, GetPedalApiUseCase().execute(pedal.id).first()!!, pedal.type)
        var seen: List<String?>? = null
        // Only the window starting at index from is compared, so slotsAre(1, "Alpha", "Beta")
        // checks slots 1 and 2.
        withTimeoutOrNull(20_000) { GetPedalPresetSlotsUseCase().execute(pedal).first { seen = it?.subList(from, from + names.size); seen == names.toList() } }
        assertEquals(names.toList(), seen)
    }

    @Order(1)
    @Test
    fun catalogueTypesAndMyPedals() = runBlocking {
        val catalog = GetPedalCatalogUseCase().execute().first()
        // Product 263 comes before 164, and the next line ties that order to ascending sortOrder.
        assertEquals(listOf(263, 164), catalog.pedalTypes.map { it.productId })
        assertEquals(catalog.pedalTypes.sortedBy { it.sortOrder }, catalog.pedalTypes)
        val type = catalog.pedalTypes.single { it.productId == 263 }
        assertEquals(type.id, GetPedalTypeByIdUseCase().execute(type.id).first().id)
        assertEquals(type.id, GetPedalTypeByProductIdUseCase().execute(263)?.id)
        assertEquals(type.id, GetLocalPedalTypeByProductIdUseCase().execute(263)?.id)
        // An unknown product gives null rather than an error.
        assertNull(GetLocalPedalTypeByProductIdUseCase().execute(999))
        assertTrue(GetPedalJsonByProductIdUseCase().execute(263)!!.contains("\"productId\":263"))
        assertEquals(listOf(263), GetPedalNameByProductIdUseCase().execute().map { it.first })
        assertEquals(listOf(164), GetAboutPedalByPedalTypeIdUseCase().execute(type.id).ok().compatiblePedals)
        // An unknown type id gives an Error result, not null.
        assertIs<Result.Error<*>>(GetAboutPedalByPedalTypeIdUseCase().execute("no-such-type"))
        assertEquals(263, GetAdditionalProductIdUseCase().execute(263))
        // The seed shows both types from app version 1.0.0: an equal version sees them.
        assertIs<Result.Success<*>>(UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "1.0.0"))
        var shown: List<Int>? = null
        // shown keeps the last product ids seen so the assertion can report them after a timeout.
        withTimeoutOrNull(10_000) { GetPedalCatalogUseCase().execute().first { shown = it.pedalTypes.map { t -> t.productId }; shown!!.size == 2 } }
        assertEquals(setOf(263, 164), shown?.toSet())

        // The connected pedal was added in start(); adding it again keeps it.
        assertFalse(GetIsFirstPedalSynchronizationUseCase().execute().first())
        val add = AddNewPedalUseCase()
        assertIs<Result.Success<*>>(add.execute(pedal))
        SetPedalNameUseCase().execute(pedal, "Board A")
        // The name is written through the stored pedal, so the test waits for the flow to show it
        // instead of reading once.
        assertEquals("Board A", withTimeout(10_000) { GetPedalByIdUseCase().execute(pedal.id).first { it.name == "Board A" } }.name)
        val mine = withTimeout(10_000) { GetCurrentUserPedalsUseCase().execute().first { it?.any { p -> p.name == "Board A" } == true } }!!
        // The current user's pedals and those listed for the pedal's creator id match in the same
        // order.
        assertEquals(mine.map { it.id }, GetPedalsByUserIdUseCase().execute(pedal.creatorId).first().map { it.id })
        assertEquals(Pedal.ConnectionState.Connected, mine.single { it.id == pedal.id }.connectionState)
        // Once added, the pedal is not offered as connected but not added; after the removal below
        // it is again.
        assertNull(GetConnectedNotAddedPedalUseCase().execute().first())
        RemovePedalUseCase().execute(pedal.id)
        withTimeout(10_000) { GetCurrentUserPedalsUseCase().execute().first { it?.none { p -> p.id == pedal.id } == true } }
        assertEquals(pedal.id, GetConnectedNotAddedPedalUseCase().execute().first()?.id)
        kotlinx.coroutines.delay(3000)
        // Adding the pedal back leaves it stored for the later ordered tests.
        assertIs<Result.Success<*>>(add.execute(pedal))
        withTimeout(10_000) { GetPedalByIdUseCase().execute(pedal.id).first() }
        Unit
    }

    @Order(2)
    @Test
    fun usbControlOfTheStandInPedal() = runBlocking {
        // Hosted devices are filtered out so only the directly connected pedal is compared.
        assertEquals(listOf(pedal.id), GetUsbConnectedPedalsUseCase().execute().ok().filter { !it.isHostedDevice }.map { it.id })
        assertEquals(pedal.id, GetUsbConnectedPedalUseCase().execute(pedal.type.id).ok().id)
        assertIs<Result.Error<*>>(GetUsbConnectedPedalUseCase().execute("no-such-type"))
        val connection = GetPedalConnectionUseCase().execute(pedal.id).first()!!
        assertEquals(connection.pedalApi, GetPedalApiUseCase().execute(pedal.id).first())
        val editor = GetPedalEditorUseCase().execute(pedal.id).first()
        // The editor exposes exactly the four controls named in values.
        assertEquals(values.toSet(), editor.parameters.keys)
        assertEquals(editor.parameters.keys, GetEditorFromPedalUseCase().execute(pedal.id)!!.parameters.keys)

        // 8-bit and 16-bit controls, then all four at once.
        send(1, 2, 3, 1)
        // After send(1, 2, 3, 1), setting level to 77 and time to 4321 changes only those two, so
        // the read back is 77, 4321, 3, 1.
        SetControlValueUseCase().execute(pedal.id, editor.parameters.getValue("level"), 77)
        SetControlValueUseCase().execute(pedal.id, editor.parameters.getValue("time"), 4321)
        stateIs(77, 4321, 3, 1)
        // 70000 is above 65535, so rate must keep more than 16 bits.
        send(5, 600, 70000, 0)
        stateIs(5, 600, 70000, 0)
        // While paused the readback shows no change; afterwards it does.
        PauseReadbackUseCase().execute(3000)
        // Level 9 is sent while readback is paused for 3000 ms; the next line waits 1500 ms and
        // expects no emission showing it.
        SetControlValueUseCase().execute(pedal.id, editor.parameters.getValue("level"), 9)
        assertNull(withTimeoutOrNull(1500) { state().first { it?.valueMap?.get("level") == 9L } })
        // After the pause the read back reaches 9 within the ten seconds of stateIs.
        stateIs(9, 600, 70000, 0)
        // Single readback serves pedals behind a hub only.
        assertNull(SingleReadBackUseCase().execute(pedal.id, pedal.type.json!!, 0))

        // The hardware options of product 263 hold a single control, stereo_input.
        val options = withTimeout(10_000) { GetPedalCurrentStateHardwareOptionsEditorUseCase().execute(pedal.id, 263).first() }
        assertEquals(setOf("stereo_input"), options.parameters.keys)
        SetControlValueUseCase().execute(pedal.id, options.parameters.getValue("stereo_input"), 1)
        // The raw hardware-options reply is awaited until its first byte is 1, then the editor
        // view of the same option.
        withTimeout(10_000) { GetHardwareOptionsUseCase().execute(pedal.id, pedal.type.hardwareOptionsReadMessageType!!).first { it[0] == 1.toByte() } }
        withTimeout(10_000) { GetPedalCurrentStateHardwareOptionsEditorUseCase().execute(pedal.id, 263).first { it.valueMap["stereo_input"] == 1L } }
        assertEquals("1.00", GetFirmwareVersionUseCase().execute(pedal.id))
    }

    @Order(3)
    @Test
    fun presetMemoryOnThePedal() = runBlocking {
        // Each burn stores the values just sent under a slot and name: 11, 1100, 11000, 1 as Alpha
        // in slot 1 and 22, 2200, 22000, 0 as Beta in slot 2.
        send(11, 1100, 11000, 1)
        BurnPresetUseCase().execute(pedal.id, 1, "Alpha")
        send(22, 2200, 22000, 0)
        BurnPresetUseCase().execute(pedal.id, 2, "Beta")
        slotsAre(1, "Alpha", "Beta")
        // Selecting slot 1 loads Alpha's values back into the controls.
        SelectPresetSlotUseCase().execute(pedal.id, 1)
        stateIs(11, 1100, 11000, 1)
        assertEquals(1, withTimeout(10_000) { ObservePresetInfoFlowUseCase().execute(pedal.id).first { it?.currentPresetNumber == 1 } }?.currentPresetNumber)

        // single() requires exactly one factory preset for product 263.
        val factory = GetFactoryPresetsUseCase().execute().ok().single { it.pedalInfo.productId == 263 }
        BurnPresetFromPresetUseCase().execute(factory, 3, "Three", 263)
        // A preset of a product the pedal does not take is not burned.
        BurnPresetFromPresetUseCase().execute(factory.copy(pedalInfo = factory.pedalInfo.copy(productId = 999)), 4, "Other", 263)
        // The copied factory preset is pasted into slot 5 under its own name, which
        // GetCopiedPresetNameUseCase reports.
        CopyPedalMemoryPresetUseCase().execute(factory, 0, 263)
        assertEquals(factory.name, GetCopiedPresetNameUseCase().execute())
        PastePedalMemoryPresetUseCase().execute(5, 263)
        // Slot 3 becomes Three B; slot 4, never written, reads as an empty string.
        RenamePedalMemoryPresetUseCase().execute(factory, 3, "Three B", 263)
        slotsAre(1, "Alpha", "Beta", "Three B", "", factory.name)
        SelectPresetSlotUseCase().execute(pedal.id, 5)
        // Slot 5 holds the factory preset, whose level and time read back as 128 and 1000.
        stateIs(128, 1000)

        // Trace from slots 1 to 5 = Alpha, Beta, Three B, empty, factory: moving 1 to 6 gives
        // empty, Beta, Three B, empty, factory, Alpha; swapping 2 and 6 gives empty, Alpha, Three
        // B, empty, factory, Beta; erasing 3 gives the list checked next.
        MovePedalMemoryPresetUseCase().execute(pedal.type, pedal.id, 1, 6)
        SwapPedalMemoryPresetsUseCase().execute(pedal.type, pedal.id, 2, 6)
        ErasePedalMemoryPresetUseCase().execute(pedal.type, pedal.id, 3)
        slotsAre(1, "", "Alpha", "", "", factory.name, "Beta")
        // Slot 2 now holds Alpha, so Alpha's values come back.
        SelectPresetSlotUseCase().execute(pedal.id, 2)
        stateIs(11, 1100, 11000, 1)

        var stored = GetPedalByIdUseCase().execute(pedal.id).first()
        // Works on the stored pedal record: slot 7 gets Beta and slot 6 is left empty, as the next
        // two checks show.
        ReplacePedalPresetSlotUseCase().execute(stored, 7, 6, "Beta")
        stored = withTimeout(10_000) { GetPedalByIdUseCase().execute(pedal.id).first { it.presetSlots[7] == "Beta" } }
        assertTrue(stored.presetSlots[6].isNullOrEmpty())
        RemovePedalPresetUseCase().execute(stored, 7)
        withTimeout(10_000) { GetPedalByIdUseCase().execute(pedal.id).first { it.presetSlots[7].isNullOrEmpty() } }

        // A backup loaded onto a changed pedal gives back the first state.
        val backup = GetPedalBackupUseCase().execute(pedal.id)!!.ok()
        ErasePedalMemoryPresetUseCase().execute(pedal.type, pedal.id, 2)
        BurnPresetUseCase().execute(pedal.id, 6, "Changed")
        assertIs<Result.Success<*>>(LoadPedalBackupUseCase().execute(pedal.id, backup))
        slotsAre(1, "", "Alpha", "", "", factory.name, "Beta")
        // A fresh backup after loading equals the first one.
        assertEquals(backup, GetPedalBackupUseCase().execute(pedal.id)!!.ok())
    }

    @Order(4)
    @Test
    fun firmwareUpdate() = runBlocking {
        val rows = GetDevicesFirmwareUseCase().execute().ok()
        // Two versions exist for product 263, and the next call picks 1.05 as latest although 1.4
        // sorts above it as text.
        assertEquals(setOf("1.05", "1.4"), rows.filter { it.deviceId == 263 }.map { it.version }.toSet())
        val latest = GetLatestFirmwareByProductIdUseCase().execute(263).ok()!!
        assertEquals("1.05", latest.version)
        assertIs<Result.Error<*>>(GetLatestFirmwareByProductIdUseCase().execute(999))
        assertFalse(GetIsNemesisADTUseCase().execute(pedal.id))

        // Downloads the firmware file text from the URL the backend gives.
        val text = URL(latest.firmwareFileUrl).readText()
        // Changing the product id inside the file text makes it unsuitable for this pedal; the
        // call still returns a response, with a message.
        val other = FirmwareUpdateUseCase().execute(pedal.id, text.replace("PRODUCT_ID=263", "PRODUCT_ID=264")).getOrThrow()!!
        assertEquals("There is no suitable firmware found for this device", other.message)
        assertEquals("Pedal not found", FirmwareUpdateUseCase().execute("no-such-pedal", text).getOrThrow()!!.message)
        // Each of the two file texts must give a successful response; its message becomes the
        // assertion text.
        for (file in listOf(text, "")) {
            val response = FirmwareUpdateUseCase().execute(pedal.id, file).getOrThrow()!!
            assertTrue(response.isSucceed, response.message)
        }
    }
}
