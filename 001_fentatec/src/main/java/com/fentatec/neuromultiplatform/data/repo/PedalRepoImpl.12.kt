package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.json.model.pedal.EndianType
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.CalibrationProgress
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibration
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsCalibrationStep
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.trs.AudioManchesterEncoder
import com.fentatec.neuromultiplatform.infrastructure.trs.audioManchesterPatternMap
import com.fentatec.neuromultiplatform.infrastructure.trs.audioManchesterPatternMapFor24X
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PedalRepoImpl(
    private val appSettingsRepo: AppSettingsRepo,
    private val trs: Trs
) : PedalRepo {

    private val pedalTrsCalibration = MutableStateFlow(
        PedalTrsCalibration(
            step = PedalTrsCalibrationStep.InitialPhase,
            phaseInvert = false,
            phaseInvertForHighVolume = false,
            channelInvert = false,
            invertPhasePercentVolume = 0f,
            samplePercentVolume = 1f
        )
    )

    private var activeReadback: Flow<ByteArray>? = null

    private fun paramsToByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>
    ): ByteArray {
        // Find how many bits we need to represent everything
        val totalSizeBits = parameters.values.maxOfOrNull {
            (it.sendAll?.bitIndex ?: 0) + (it.sendAll?.bitSize ?: 0)
        } ?: 0

        // The bit count is the highest bitIndex + bitSize. Parameters without sendAll add nothing,
        // and an empty map gives an empty array.
        val bits = BooleanArray(totalSizeBits)

        // Set bits one by one
        parameters.forEach {
            val sendAll = it.value.sendAll
            if (sendAll != null) {
                // Values 0 and 1 are sent as 2 and 3. Decoding subtracts 2 from anything at 2 or
                // above.
                valueMap[it.key]?.let { paramValue ->
                    // 'routing mode' is special case
                    // Add 2 to routing mode values 0 and 1
                    val finalParamValue =
                        if (it.key == "routing_mode" && paramValue < 2) (paramValue + 2) else paramValue
                    // The value's most significant bit goes to the lowest index. Value 5 with
                    // bitSize 3 at bitIndex 2 sets bits 2, 3 and 4 to 1, 0, 1.
                    for (ii in 0 until sendAll.bitSize) {
                        val bitIndex = sendAll.bitIndex + ii
                        if (bitIndex < bits.size) {
                            // Bits are read msb to lsb, but it's important that the
                            // placement is pointing to the right bit position.
                            bits[bitIndex] =
                                finalParamValue shr (sendAll.bitSize - ii - 1) and 1 == 1L
                        }
                    }
                }
            }
        }

        // Compile message by using bit index
        val byteArraySize = (totalSizeBits + 8 - 1) / 8
        val byteArray = ByteArray(byteArraySize)
        for (byteIndex in byteArray.indices) {
            var byteValue = 0
            for (i in 0 until 8) {
                val currentBitIndex = byteIndex * 8 + i
                if (currentBitIndex < totalSizeBits && bits[currentBitIndex]) {
                    // Bit i of a byte maps to mask 1 shl (7 - i), so bit index 0 is the most
                    // significant bit. Bits 0 and 7 set give 0x81.
                    byteValue = byteValue or (1 shl (8 - i - 1))
                }
            }
            byteArray[byteIndex] = byteValue.toByte()
        }

        // Reverse byte order of big endian parameters
        parameters.values.forEach { param ->
            param.sendAll?.let { sendAll ->
                if (sendAll.bitSize >= 8 && sendAll.bitSize % 8 == 0) {
                    val lengthInBytes = sendAll.bitSize / 8
                    // The byte position is bitIndex / 8, rounded down.
                    val byteIndex = sendAll.bitIndex / 8
                    val subArray = byteArray.copyOfRange(byteIndex, byteIndex + lengthInBytes)
                    val flippedBytes = subArray.reversedArray()

                    // The packing leaves whole-byte values most significant byte first, so only
                    // BIG-flagged parameters get reversed here, and byteArrayToParams reverses
                    // them back. For example, 0x1234 in 16 bits at bitIndex 0 is stored as 0x34,
                    // 0x12.
                    if (sendAll.byteEndianInParam == EndianType.BIG) {
                        for (i in flippedBytes.indices) {
                            byteArray[byteIndex + i] = flippedBytes[i]
                        }
                    }
                }
            }
        }
        return byteArray
    }

    internal fun byteArrayToParams(
        parameters: Map<String, PedalParameterDescription>,
        byteArray: ByteArray
    ): Map<String, Long> {
        val paramValues = mutableMapOf<String, Long>()

        parameters.forEach {
            val sendAll = it.value.sendAll
            if (sendAll != null) {
                val index = sendAll.bitIndex
                val size = sendAll.bitSize
                var paramValue = 0L

                if (size >= 8 && size % 8 == 0) {
                    val lengthInBytes = size / 8
                    val subArray = ByteArray(lengthInBytes)

                    for (i in 0 until lengthInBytes) {
                        val byteIndex = (index / 8) + i
                        val subArrayIndex =
                            if (sendAll.byteEndianInParam == EndianType.BIG) lengthInBytes - 1 - i else i
                        // Bytes past the end of a short readback are read as zero.
                        subArray[subArrayIndex] = if (byteIndex in byteArray.indices) {
                            byteArray[byteIndex]
                        } else {
                            0
                        }
                    }

                    paramValue = subArray.toLong()
                } else {
                    // Read the value bit by bit
                    for (i in 0 until size) {
                        val byteIndex = (index + i) / 8
                        val bitIndex = (index + i) % 8

                        if (byteIndex < byteArray.size) {
                            val byteValue =
                                if (byteIndex in byteArray.indices) byteArray[byteIndex] else 0.toByte()

                            // This uses the same MSB-first bit numbering as the packing in
                            // paramsToByteArray.
                            val bitValue = (byteValue.toInt() shr (8 - bitIndex - 1)) and 1
                            paramValue = (paramValue shl 1) or bitValue.toLong()
                        }
                    }
                }

                // Don't allow values larger than max
                if (paramValue > it.value.maxValue) {
                    // The clamp runs before the routing_mode adjustment, so it compares the raw
                    // wire value.
                    paramValue = it.value.maxValue
                }

                paramValues[it.key] = paramValue

                // 'routing mode' is special case
                // Remove 2 from routing mode val 2 and above
                if (it.key == "routing_mode" && paramValues[it.key]!! >= 2) {
                    paramValues[it.key] = paramValues[it.key]!! - 2
                }
            }
        }
        return paramValues
    }

    private fun ByteArray.toLong(): Long {
        var result = 0L
        for (byte in this) {
            result = result shl 8
            // The 0xFF mask stops a negative byte from sign-extending into the high bits. 0xFF,
            // 0x01 gives 0xFF01 = 65281. With more than 8 bytes, the earliest ones are shifted
            // out.
            result = result or (byte.toLong() and 0xFF)
        }
        return result
    }

    private fun pedalReadback(
        pedalApi: PedalApi,
        dataSize: Int,
        pingType: PingType
    ): Flow<ByteArray> {
        activeReadback = flow<ByteArray> { }
        return activeReadback!!
    }

    internal fun hardwareOptionsRead(
        pedalApi: PedalApi,
        hardwareOptionsReadMessageType: HardwareOptionsReadCommandType
    ): Flow<Result<ByteArray>> = flow { }

    internal fun hubHardwareOptionsRead(
        hubApi: HubApi,
        hardwareOptionsReadMessageType: HardwareOptionsReadCommandType
    ): Flow<Result<ByteArray>> = flow { }

    override fun getTrsCalibration(): Flow<PedalTrsCalibration> {
        return pedalTrsCalibration
    }

    override fun startTrsCalibration() {
        // All flags are reset so that inversions from an earlier run don't carry into this test.
        pedalTrsCalibration.value = PedalTrsCalibration(
            step = PedalTrsCalibrationStep.PhaseChannel(CalibrationProgress.InProgress(0f), 0),
            phaseInvert = false,
            phaseInvertForHighVolume = false,
            channelInvert = false,
            invertPhasePercentVolume = 0f,
            samplePercentVolume = 1f
        )
        sendTestForChannelPhase()
    }

    private fun sendTestForChannelPhase() {
        // The current flags are applied to trs before any samples play.
        trs.setPhaseInversion(pedalTrsCalibration.value.phaseInvert)
        trs.setChannelInversion(pedalTrsCalibration.value.channelInvert)
        val samples = getTestCommandSamples()
        // With no samples, nothing plays and progress stays at InProgress(0).
        samples?.let {
            // This runs in its own IO scope, so startTrsCalibration returns before playback ends.
            CoroutineScope(Dispatchers.IO).launch {
                val step = 0.05 // Volume decrease per step
                // With a 0.05 step there are 20 passes: volume goes from 1.0 down to 0.05 and
                // progress from 0.05 to 1.0.
                val testCount = (1 / step).toInt()
                repeat(testCount) { i ->
                    trs.setVolume((1.0 - (i * step)).toFloat())
                    trs.playSamples(samples)
                    // Each pass adds 100 ms after playSamples.
                    delay(100) // Wait before the next step
                    updateCalibrationProgress((i.toFloat() + 1) / testCount)
                }
                val currentValue = pedalTrsCalibration.value
                val progressStepValue = currentValue.step
                // It is marked Finished only if the step is still PhaseChannel. A step changed
                // meanwhile is left alone.
                if (progressStepValue is PedalTrsCalibrationStep.PhaseChannel) {
                    pedalTrsCalibration.value = currentValue.copy(
                        step = progressStepValue.copy(calibrationStatus = CalibrationProgress.Finished)
                    )
                }
            }
        }
    }

    private fun updateCalibrationProgress(newProgress: Float) {
        val currentValue = pedalTrsCalibration.value
        val progressStepVal = currentValue.step
        // Progress is ignored once the step is no longer PhaseChannel.
        if (progressStepVal is PedalTrsCalibrationStep.PhaseChannel) {
            pedalTrsCalibration.value = currentValue.copy(
                step = progressStepVal.copy(
                    calibrationStatus = CalibrationProgress.InProgress(newProgress)
                ),
            )
        }
    }

    private fun getTestCommandSamples(): ShortArray? {
        // A null productId always selects the default pattern map.
        return getTrsSamplesFromByteArray(testCommandArray(), null)
    }

    private fun getTrsSamplesFromByteArray(
        byteArray: ByteArray,
        productId: Int?
    ): ShortArray? {
        val patternMap =
            if (productId != null && productId in 0xF0..0xF7) {
                audioManchesterPatternMapFor24X()
            } else {
                audioManchesterPatternMap()
            }
        // If the sample rate has no pattern, the result is null and callers skip playback.
        val pattern =
            patternMap[trs.sampleRate] ?: return null
        val encoder = AudioManchesterEncoder(pattern)
        return encoder.encode(byteArray)
    }

    private suspend fun sendPedalCommandUsingTrs(command: PedalCommand, productId: Int?) {
        val editorMode = appSettingsRepo.currentEditorTrsMode.firstOrNull()
        // Headphones mode sends nothing. A missing setting still sends.
        if (editorMode == EditorTrsMode.HEADPHONES) return
        val bytes = command.bytes()
        val samples = getTrsSamplesFromByteArray(bytes, productId) ?: return
        trs.playSamples(samples)
        val sampleRate = trs.sampleRate
        val audioLength = samples.size.toDouble() / sampleRate
        // This waits for the audio's duration before returning, so the next command is not sent
        // while this one is still playing. 4800 samples at 48000 Hz gives a 100 ms wait.
        delay((audioLength * 1000).toLong())
    }

}
