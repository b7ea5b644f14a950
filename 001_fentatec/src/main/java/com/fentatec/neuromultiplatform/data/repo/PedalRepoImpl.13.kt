package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.CalibrationProgress
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibrationStep
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PedalRepoImpl(
    private val trs: Trs,
    private val wiredDeviceMonitor: WiredDeviceMonitor,
) : PedalRepo {

    private var testSignalLoopJob: Job? = null
    private fun startTestSignalLoop() {
        // Without test samples the loop is not started and testSignalLoopJob is left unchanged.
        val samples = getTestCommandSamples() ?: return
        // Volume is re-read from the calibration state on every pass, so min/max changes apply to
        // the next burst. Bursts repeat with 300 ms between them until the loop is cancelled.
        val job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                // Outside the two volume steps the signal plays at full volume.
                val currentVolume = when (pedalTrsCalibration.value.step) {
                    is PedalTrsCalibrationStep.PhaseChannel -> 1f
                    PedalTrsCalibrationStep.MinVolume -> pedalTrsCalibration.value.minimumVolume
                    PedalTrsCalibrationStep.MaxVolume -> pedalTrsCalibration.value.maximumVolume
                    PedalTrsCalibrationStep.Finished -> 1f
                    PedalTrsCalibrationStep.Failed -> 1f
                }

                trs.setVolume(currentVolume)
                trs.playSamples(samples)

                delay(300)
            }
        }
        testSignalLoopJob = job
    }

    private fun stopTestSignalLoop() {
        testSignalLoopJob?.cancel()
        testSignalLoopJob = null
    }

    private fun testCommandArray(): ByteArray {
        return byteArrayOf(
            0x01, 0xbe.toByte(), 0xef.toByte(), 0xae.toByte()
        )
    }

    override fun finishTrsCalibration() {
        updateLocalTrsSettings(
            PedalTrsSettings(
                polarity = pedalTrsCalibration.value.phaseInvert,
                channel = pedalTrsCalibration.value.channelInvert,
                volume = (pedalTrsCalibration.value.minimumVolume + pedalTrsCalibration.value.maximumVolume) / 2
            )
        )
    }

    override fun confirmTrsCalibrationStep(confirm: Boolean) {
        // Finished and Failed are terminal, so further confirmations are ignored.
        if (pedalTrsCalibration.value.step == PedalTrsCalibrationStep.Finished) return
        if (pedalTrsCalibration.value.step == PedalTrsCalibrationStep.Failed) return

        // Null unless the step is PhaseChannel; it picks which phase/channel combination to try
        // next.
        val currentStep = (pedalTrsCalibration.value.step as? PedalTrsCalibrationStep.PhaseChannel)?.stepNumber
        val currentMinMaxStep = pedalTrsCalibration.value.step

        when (currentMinMaxStep) {
            PedalTrsCalibrationStep.MaxVolume -> {
                // The loop stops here whether or not the step was confirmed. Only a confirmation
                // moves to Finished.
                stopTestSignalLoop()
                if (confirm) {
                    pedalTrsCalibration.update {
                        it.copy(step = PedalTrsCalibrationStep.Finished)
                    }
                }
            }
            PedalTrsCalibrationStep.MinVolume -> {
                if (confirm) pedalTrsCalibration.update {
                    it.copy(
                        step = PedalTrsCalibrationStep.MaxVolume
                    )
                }
            }
            PedalTrsCalibrationStep.Finished -> Unit
            PedalTrsCalibrationStep.Failed -> Unit
            is PedalTrsCalibrationStep.PhaseChannel -> {
                // Confirming keeps the current phase and channel flags and moves on to volume
                // calibration, which needs the looping test signal.
                if (confirm) {
                    pedalTrsCalibration.update {
                        it.copy(
                            step = PedalTrsCalibrationStep.MinVolume
                        )
                    }
                    startTestSignalLoop()
                } else {
                    // Each rejection tries the next combination: step 1 inverts channel, step 2
                    // inverts phase, step 3 inverts both. Rejecting step 3 ends in Failed.
                    when (currentStep) {
                        0 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        phase = CalibrationProgress.Idle,
                                        stepNumber = 1
                                    ),
                                    phaseInvert = false,
                                    channelInvert = true
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        1 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        phase = CalibrationProgress.Idle,
                                        stepNumber = 2
                                    ),
                                    phaseInvert = true,
                                    channelInvert = false
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        2 -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.PhaseChannel(
                                        phase = CalibrationProgress.Idle,
                                        stepNumber = 3
                                    ),
                                    phaseInvert = true,
                                    channelInvert = true
                                )
                            }
                            sendTestForChannelPhase()
                        }
                        else -> {
                            pedalTrsCalibration.update {
                                it.copy(
                                    step = PedalTrsCalibrationStep.Failed
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setMinVolumeTrsCalibration(minVolume: Float) {
        pedalTrsCalibration.update { it.copy(minimumVolume = minVolume) }
    }

    override fun setMaxVolumeTrsCalibration(maxVolume: Float) {
        pedalTrsCalibration.update { it.copy(maximumVolume = maxVolume) }
    }

    override suspend fun updateFirmware(
        pedalId: String,
        forceProductType: Int?,
        firmwareFile: String
    ): FirmwareUpdateResponse {
        // A pedal is looked up first; only when none matches the id is a hub with that id tried.
        // forceProductType is passed only on the pedal path.
        val pedal = getConnectedPedalApi(pedalId).first()
        if (pedal == null) {
            val hub = getConnectedHubApi(pedalId).first() ?: return FirmwareUpdateResponse(
                false,
                "Pedal not found"
            )
            // Readback is disabled and the wired monitor paused before flashing, and both are
            // restored only after the update returns. The 1 s delay gives them time to go quiet
            // first.
            hub.disableReadBack()
            wiredDeviceMonitor.pause()
            delay(1_000)
            val response = hub.updateFirmware(firmwareFile)
            wiredDeviceMonitor.resume()
            hub.enableReadBack()
            return response
        }
        pedal.disableReadback()
        wiredDeviceMonitor.pause()
        delay(1_000)
        val response = pedal.updateFirmware(firmwareFile, forceProductType)
        wiredDeviceMonitor.resume()
        pedal.enableReadback()
        return response
    }
}
