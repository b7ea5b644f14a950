package com.fentatec.neuromultiplatform.infrastructure.trs

/**
 * This class is responsible for converting binary data into Manchester encoded audio signal.
 */
class AudioManchesterEncoder(private val encoderPattern: AudioManchesterEncoderPattern) {

    /**
     * Converts the provided input data into a Manchester encoded audio signal.
     * This method iterates through each bit of the input data and generates the appropriate audio signal pattern
     * based on the bit value (1 or 0). It also handles the transitions between bits using predefined transition patterns.
     *
     * @param inputData A ByteArray representing the binary data to be encoded. Each bit in this data will be converted
     *                  into its corresponding audio signal pattern.
     * @return A ShortArray representing the Manchester encoded audio signal.
     */
    fun encode(inputData: ByteArray) : ShortArray {
        // Samples are collected as doubles in the -1.0..1.0 range and scaled to 16-bit only at the
        // end. An empty input adds nothing, so the result is empty, with no before or after
        // pattern.
        val dataOutput = mutableListOf<Double>()
        // convert input data from 8 bit to 1 bit
        val bitSequence = extractBitsFromInputData(inputData)

        for (index in 0 until bitSequence.size) { // read the bit sequence sequentially
            val currentBit = bitSequence.getOrNull(index) ?: continue

            // define volume based on current bit
            val volume = if (currentBit == 1) 1.0 else -1.0

            // if it's the first iteration, add before signal pattern
            if (index == 0) {
                // The lead-in is emitted once, with its sign taken from the first bit: a leading 0
                // negates the whole pattern.
                val beforeSignal = getAudioSamplesFromPatternList(encoderPattern.beforeSignalPatternList)
                dataOutput.addAll(beforeSignal.scaledPattern(volume))
            }

            // add the current value (1 or 0) to the data output list based on the current bit
            val currentBitAudio = if (currentBit == 1) encoderPattern.oneSamples else encoderPattern.zeroSamples
            // Bit and transition samples are added as they are, never scaled by volume.
            dataOutput.addAll(currentBitAudio)

            // continue sequence and add next value (if any) or the after signal pattern
            bitSequence.getOrNull(index + 1)?.let { nextBit ->
                addTransitionPattern(dataOutput, currentBit, nextBit)
            } ?: run {

                // Runs only for the last bit, so the trailer's sign follows that bit, just as the
                // lead-in follows the first.
                val afterSignal = getAudioSamplesFromPatternList(encoderPattern.afterSignalPatternList)
                dataOutput.addAll(afterSignal.scaledPattern(volume))
            }
        }

        // Convert the list of amplitudes to a short array
        return convertToShortArray(dataOutput)
    }

    /**
     * Converts a list of audio pattern types (either linear transition or simple level) into a list of audio samples.
     * This function handles two types of patterns:
     * 1. Linear transition levels: These are patterns where the audio level changes from a start value to an end value over a specified duration.
     * 2. Simple levels: These are patterns where the audio level remains constant for a specified duration.
     *
     * @param patternList A list of AudioPatternType objects representing the audio patterns to be converted.
     * @return A list of Double values representing the audio samples generated from the provided patterns.
     */
    private fun getAudioSamplesFromPatternList(patternList: List<AudioPatternType>): MutableList<Double> {
        val audioSamples = mutableListOf<Double>()
        patternList.forEach { it ->
            when (it) {
                // Handle linear transition levels
                is AudioPatternType.LinearTransitionLevel -> {
                    // Example: start 0.0, end 1.0, duration 4 gives step 0.25 and samples 0.0,
                    // 0.25, 0.5, 0.75. The end level itself is never emitted. With a duration of 0
                    // or less the loop adds nothing, so the step value is never used.
                    val step = (it.levelEnd - it.levelStart) / it.duration
                    for (i in 0 until it.duration) {
                        audioSamples.add(it.levelStart + i * step)
                    }
                }
                // Handle simple levels
                is AudioPatternType.SimpleLevel -> {
                    for (i in 0 until it.duration) {
                        audioSamples.add(it.level)
                    }
                }
            }
        }
        return audioSamples
    }

    /**
     * Converts an array of bytes (the input data) into a list of bits.
     * Each byte is converted into 8 individual bits.
     *
     * @param inputData A ByteArray containing the binary data to be converted into bits.
     * @return A MutableList of Int values representing the bits of the input data.
     */
    private fun extractBitsFromInputData(inputData: ByteArray) : MutableList<Int> {
        // convert input data from 8 bit to 1 bit
        return mutableListOf<Int>().apply {
            // Bits are taken most significant first, so 0x80 yields 1 then seven 0s. Sign
            // extension from toInt has no effect because only the low 8 bits are read.
            for (inputValue in inputData) {
                (7 downTo 0).forEach { i ->
                    add((inputValue.toInt() shr i) and 1)
                }
            }
        }
    }

    /**
     * Adds the appropriate transition pattern to the data output based on the current and next bit values.
     * This function determines which type of transition (0 to 1, 1 to 0, etc.) is needed between the current and next bits,
     * and then appends the corresponding pattern to the dataOutput list.
     *
     * @param dataOutput A mutable list of Double values representing the audio signal being constructed.
     * @param currentBit The current bit value (either 1 or 0), used to determine the transition pattern.
     * @param nextBit The next bit value (either 1 or 0), used to determine the transition pattern.
     */
    private fun addTransitionPattern(dataOutput: MutableList<Double>, currentBit: Int, nextBit: Int) {
        // Determine the appropriate transition pattern based on the current and next bit values.
        val transitionPattern = when {
            // The extracted bits are only 0 or 1, so the else branch is the 0-to-0 case.
            currentBit == 1 && nextBit == 1 -> encoderPattern.oneToOneTransitionSamples
            currentBit == 1 && nextBit == 0 -> encoderPattern.oneToZeroTransitionSamples
            currentBit == 0 && nextBit == 1 -> encoderPattern.zeroToOneTransitionSamples
            else -> encoderPattern.zeroToZeroTransitionSamples
        }

        // Add the determined transition pattern to the data output.
        dataOutput.addAll(transitionPattern)
    }

    /**
     * Volume is always +1.0 or -1.0 here, so this keeps or flips the sign.
     */
    private fun List<Double>.scaledPattern(volume: Double) = map { it * volume }

    /**
     * Converts a list of audio samples (in the form of doubles) into an array of signed 16-bit integers.
     *
     * @param dataOutput A List of Double values representing the audio signal to be converted.
     * @return A ShortArray containing the converted audio data in signed 16-bit integer format.
     */
    private fun convertToShortArray(dataOutput: List<Double>): ShortArray {
        // toInt truncates toward zero, so -1.0 maps to -32767. Values outside -1.0..1.0 wrap when
        // narrowed to 16 bits: 1.5 gives 49150, which becomes -16386.
        return dataOutput.map {
            (it * Short.MAX_VALUE).toInt().toShort()
        }.toShortArray()
    }
}
