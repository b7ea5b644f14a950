/*
 * Job tests of sending commands to a pedal over the TRS audio output, using StandInTrs, which
 * records each played buffer in played and exposes its phase, channel and volume settings. Each
 * expectation is built by encoding the command's bytes with AudioManchesterEncoder at the output's
 * sample rate, so the tests check both what is played and in what order. start must run before any
 * use case: it sets NEURO_TRS before startLibrary, and the Trs obtained there is cast to
 * StandInTrs. The tests cover burns, full-parameter sends and control changes, then the settings
 * path, then calibration.
 */
package com.fentatec.neuromultiplatform.domain.usecases.trs_calibration

import com.fentatec.neuromultiplatform.data.repo.EditorTrsMode
import com.fentatec.neuromultiplatform.domain.entities.CalibrationProgress
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibrationStep
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentEditorTrsModeUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetTrsSettingUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.SwitchCurrentEditorTrsModeUseCase
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateTrsSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.auth.GuestLogInUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.AddNewPedalUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.ApplyTrsSettingsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.BurnPresetTrsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetIsConnectedByTrsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalCatalogUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPresetParamsAsByteArrayUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.SetControlValueUseCase
import com.fentatec.neuromultiplatform.domain.usecases.pedal.UpdatePedalVisibilityConfigsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.GetEditorFromPresetUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.factory.GetFactoryPresetsUseCase
import com.fentatec.neuromultiplatform.domain.usecases.preset.list.BurnPresetFromPresetByTrsUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.BurnPresetTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.SendFullPedalParamsTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.WriteControlEngageTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.trs.AudioManchesterEncoder
import com.fentatec.neuromultiplatform.infrastructure.trs.StandInTrs
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import com.fentatec.neuromultiplatform.infrastructure.trs.audioManchesterPatternMap
import com.fentatec.neuromultiplatform.startLibrary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

// TRS control and calibration on the stand-in audio output (NEURO_TRS=standin), for the seeded pedal 263.
class TrsJobTest {
    /**
     * Set by start. The tests read played, phaseInverted, channelInverted and volume from it.
     */
    private lateinit var trs: StandInTrs

    private fun start() {
        System.setProperty("NEURO_TRS", "standin")
        // The cast throws if startLibrary did not bind a StandInTrs, which the property set just
        // before is there to select.
        trs = startLibrary().get<Trs>() as StandInTrs
    }

    @AfterTest
    fun stop() {
        stopKoin()
        // The property is cleared so that later tests start without it.
        System.clearProperty("NEURO_TRS")
    }

    /**
     * Returns one sample list per command, each matching one entry of played. The pattern map is
     * picked by the output's sample rate.
     */
    private fun encoded(vararg commands: PedalCommand) = commands.map {
        AudioManchesterEncoder(audioManchesterPatternMap().getValue(trs.sampleRate)).encode(it.bytes()).toList()
    }

    /**
     * Unwraps a Success; otherwise the test fails with the Error's text as its message.
     */
    private fun <T> Result<T>.ok(): T = (this as? Result.Success)?.value ?: throw AssertionError((this as Result.Error).error.toString())

    /**
     * Waits up to 10 seconds until count buffers after index from have been played, then returns
     * them as lists. Callers take from before acting, so earlier buffers are not compared.
     */
    private suspend fun playedFrom(from: Int, count: Int) = withTimeout(10_000) {
        while (trs.played.size < from + count) delay(20)
        trs.played.subList(from, from + count).map { it.toList() }
    }

    @Test
    fun burnsPresetsAndPlaysAControlChangeOverTrs() = runBlocking {
        start()
        GuestLogInUseCase().execute()
        assertTrue(GetIsConnectedByTrsUseCase().execute().first())
        BurnPresetTrsUseCase().execute(263, 1) // a slip: the editor is still in headphones mode, nothing plays
        SwitchCurrentEditorTrsModeUseCase().execute(EditorTrsMode.TRS)
        assertEquals(EditorTrsMode.TRS, GetCurrentEditorTrsModeUseCase().execute().first())
        BurnPresetTrsUseCase().execute(263, 1)
        BurnPresetTrsUseCase().execute(263, 4)
        // Only the two burns made after the switch to TRS mode are played, in call order. The burn
        // before the switch adds nothing.
        assertEquals(encoded(BurnPresetTrsCommand(263, 1), BurnPresetTrsCommand(263, 4)), trs.played.map { it.toList() })

        // Reporting version 2.0.0 lets the catalogue list pedal 263, which the next lines wait
        // for.
        UpdatePedalVisibilityConfigsUseCase().execute(PlatformType.DESKTOP, "2.0.0")
        // 263, once the catalogue shows the pedals visible to this app version
        val type = GetPedalCatalogUseCase().execute().map { c -> c.pedalTypes.find { it.productId == 263 } }
            .first { it != null }!!
        // The pedal is added with the looked-up type and a Disconnected state. Its id is needed by
        // SetControlValueUseCase below.
        val pedal = Pedal("trs-263", null, null, "On the cable", "", type, Pedal.ConnectionState.Disconnected, firmwareVersion = null, serialNumber = null)
        val pedalId = AddNewPedalUseCase().execute(pedal).ok()
        val factory = GetFactoryPresetsUseCase().execute().ok().first { it.pedalInfo.productId == 263 }
        // Changing the level value in the preset text makes the two presets' parameter bytes
        // differ.
        val quieter = factory.copy(preset = factory.preset.replace("<level>128<", "<level>64<"))
        val sent = listOf(factory, quieter).map { preset ->
            val from = trs.played.size
            // A burn from a preset plays two buffers in this order: the full parameter set, then
            // the burn into slot 2.
            BurnPresetFromPresetByTrsUseCase().execute(preset, 2, "Two", 263)
            val params = GetPresetParamsAsByteArrayUseCase().execute(preset)
            assertEquals(encoded(SendFullPedalParamsTrsCommand(263, params), BurnPresetTrsCommand(263, 2)), playedFrom(from, 2))
            // Keeps each preset's parameter buffer, checked below to differ between the two
            // presets.
            trs.played[from].toList()
        }
        assertNotEquals(sent[0], sent[1])

        // Finds the parameter whose send type is ENGAGE_SA263. Its index goes into the engage
        // command.
        val engage = GetEditorFromPresetUseCase().execute(factory).parameters.values.first { it.parametricSend?.sendType == SendType.ENGAGE_SA263 }
        val from = trs.played.size
        // Setting the value to 0 is expected to play exactly one engage command carrying that
        // index and value.
        SetControlValueUseCase().execute(pedalId, engage, 0)
        assertEquals(encoded(WriteControlEngageTrsCommand(263, engage.parametricSend!!.index.toByte(), 0)), playedFrom(from, 1))
    }

    @Test
    fun trsSettingsReachTheOutputAndAreKept() = runBlocking {
        start()
        val apply = ApplyTrsSettingsUseCase()
        delay(1_500) // the pedal part's start applies the kept settings within a second, or gives up
        val settings = PedalTrsSettings(phaseInvert = true, channelInvert = false, volume = 0.4f)
        apply.execute(settings)
        // ApplyTrsSettings changes the output directly. Keeping the settings is a separate step,
        // done by UpdateTrsSettings below.
        assertEquals(listOf(true, false, 0.4f), listOf(trs.phaseInverted, trs.channelInverted, trs.volume))
        UpdateTrsSettingsUseCase().execute(settings)
        assertEquals(settings, GetTrsSettingUseCase().execute().first())
    }

    @Test
    fun calibrationRunsFromStartToFinishOrFailsWhenEveryWiringIsRejected() = runBlocking {
        start()
        // The calibration flow is taken before starting, and each later first() reads its current
        // step.
        val calibration = GetTrsCalibrationUseCase().execute()
        val confirm = ConfirmTrsCalibrationStepUseCase()
        StartTrsCalibrationUseCase().execute()
        // Waits for the phase-and-channel step to finish playing its test bursts.
        calibration.first { it.step == PedalTrsCalibrationStep.PhaseChannel(CalibrationProgress.Finished, 0) }
        // 20 bursts of the test command, the volume stepping down from 1
        assertEquals(List(20) { encoded(TestCommand).single() }, trs.played.map { it.toList() })
        // Twenty volumes from 1 in steps of 0.05 run 1.00, 0.95, and so on down to 0.05, so the
        // last burst leaves the volume at 0.05.
        assertEquals(0.05f, trs.volume, 0.001f)
        confirm.execute(false) // the pedal's LED did not blink: try the channels inverted
        // Rejecting the first wiring inverts the channels on the output.
        assertTrue(trs.channelInverted)
        // Each later confirm(true) accepts the current step. The chosen minimum and maximum
        // volumes are set between these confirms.
        confirm.execute(true)
        SetMinVolumeTrsCalibrationUseCase().execute(0.2f)
        // The minimum reaches the output asynchronously, so the test polls until the volume reads
        // 0.2.
        withTimeout(5_000) { while (trs.volume != 0.2f) delay(20) }
        confirm.execute(true)
        SetMaxVolumeTrsCalibrationUseCase().execute(0.8f)
        confirm.execute(true)
        assertEquals(PedalTrsCalibrationStep.Finished, calibration.first().step)
        FinishTrsCalibrationUseCase().execute()
        // The kept volume of 0.5 lies halfway between the chosen 0.2 and 0.8. The phase stays as
        // found and the channels stay inverted from the rejected first wiring. first waits until
        // the saved value appears.
        assertEquals(PedalTrsSettings(phaseInvert = false, channelInvert = true, volume = 0.5f),
            GetTrsSettingUseCase().execute().first { it?.volume == 0.5f })

        StartTrsCalibrationUseCase().execute()
        // Four rejections cover every wiring, since phase and channel can each be normal or
        // inverted, and the step turns Failed.
        repeat(4) { confirm.execute(false) }
        confirm.execute(true) // ignored once failed
        assertEquals(PedalTrsCalibrationStep.Failed, calibration.first().step)
    }

    /**
     * A fixed command used only to match the bursts that calibration plays.
     */
    private object TestCommand : PedalCommand {
        override fun bytes() = byteArrayOf(0x01, 0xbe.toByte(), 0xef.toByte(), 0xae.toByte())
    }
}
