/*
 * Supplies the audio clip catalogue and picks a default clip id for a preset. The catalogue is
 * decoded once from an embedded JSON string when the helper is built, and then the same immutable
 * list is returned on every call. getOptimalClipId returns the preset's own default clip id when
 * it has one. Otherwise it builds the preset's editor and switches on the pedal product id, either
 * returning a fixed id or, for a few products, reading named editor controls and comparing their
 * values against thresholds. A missing or differently typed control makes that branch fall back to
 * a fixed id.
 */
package com.fentatec.neuromultiplatform.infrastructure.dsp

import com.fentatec.neuromultiplatform.domain.entities.AudioClip
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.usecases.preset.editor.GetEditorFromPresetUseCase
import com.fentatec.neuromultiplatform.domain.entities.ClipsContainer
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.json.Json

class DspHelperImpl : DspHelper {

    /**
     * Decoding runs in the constructor, so a string that does not fit ClipsContainer's serializer
     * makes constructing the helper throw; every later call shares this one list.
     */
    private val clips = Json.decodeFromString(ClipsContainer.serializer(), ALL_CLIPS).clips.toImmutableList()

    override fun getAllClips(): ImmutableList<AudioClip> = clips

    override fun getOptimalClipId(preset: Preset): Int {
        // A non-null defaultClipId wins outright, and the editor below is never built.
        preset.defaultClipId?.run { return this }

        // The editor is built for every preset that gets this far, even when its product id maps
        // to a fixed clip and the editor goes unused.
        val editor = GetEditorFromPresetUseCase().execute(preset)

        // Branches that use return leave the function directly, while the others give the value of
        // the when; product ids not listed get clip 1.
        return when (preset.pedalInfo.productId) {
            281 -> 11
            280 -> 8

            240 -> 2
            241 -> 2
            242 -> 2
            243 -> 4
            244 -> 3
            245 -> 3
            246 -> 13
            251 -> 16
            247 -> 11
            248 -> 8
            249 -> {
                // Each voice source must be a DropDownList; if any of the four is absent or of
                // another type, as? yields null and the result is 16.
                val voice1 = editor.allEditorElementsMap["voice1_source"] as? NewEditorElement.Control.DropDownList
                    ?: return 16
                val voice2 = editor.allEditorElementsMap["voice2_source"] as? NewEditorElement.Control.DropDownList
                    ?: return 16
                val voice3 = editor.allEditorElementsMap["voice3_source"] as? NewEditorElement.Control.DropDownList
                    ?: return 16
                val voice4 = editor.allEditorElementsMap["voice4_source"] as? NewEditorElement.Control.DropDownList
                    ?: return 16

                val polyphonicValues = listOf<Int>(1, 2)
                val monophonicValues = listOf<Int>(3, 4)

                // The polyphonic test runs first, so one voice set to 1 or 2 gives 4 even when
                // another voice is set to 3 or 4; voices holding only other values fall through to
                // 16.
                if (voice1.isRequiredDropdownValue(polyphonicValues) || voice2.isRequiredDropdownValue(polyphonicValues) || voice3.isRequiredDropdownValue(
                        polyphonicValues
                    ) || voice4.isRequiredDropdownValue(
                        polyphonicValues
                    )
                ) {
                    return 4
                } else if (voice1.isRequiredDropdownValue(monophonicValues) || voice2.isRequiredDropdownValue(monophonicValues) || voice3.isRequiredDropdownValue(
                        monophonicValues
                    ) || voice4.isRequiredDropdownValue(monophonicValues)
                ) {
                    return 17
                }

                return 16
            }
            264 -> 4
            250 -> 3
            252 -> 1
            263 -> {
                // If any of the six controls is missing or of another type, the branch ends with
                // 11.
                val voiceA = editor.allEditorElementsMap["engaged_a"] as? NewEditorElement.Control.Switch
                    ?: return 11
                val voiceB = editor.allEditorElementsMap["engaged_b"] as? NewEditorElement.Control.Switch
                    ?: return 11
                val delayTimeA = editor.allEditorElementsMap["delay_a"] as? NewEditorElement.Control.Knob
                    ?: return 11
                val delayTimeB = editor.allEditorElementsMap["delay_b"] as? NewEditorElement.Control.Knob
                    ?: return 11
                val feedbackA = editor.allEditorElementsMap["feedback_a"] as? NewEditorElement.Control.Knob
                    ?: return 11
                val feedbackB = editor.allEditorElementsMap["feedback_b"] as? NewEditorElement.Control.Knob
                    ?: return 11

                // Only voice B engaged: decide by voice B's delay and feedback, otherwise by voice A's
                if (!voiceA.value.value && voiceB.value.value) {
                    // For example, feedback_b at 20 of a maximum of 100 is not short (20 > 5), and
                    // delay_b at 50 of 100 is long (50 > 35), so the result is 11.
                    if (!feedbackB.isFeedbackValueShort() && delayTimeB.isValueLong()) {
                        return 11
                    }
                    return 4
                } else if (!feedbackA.isFeedbackValueShort() && delayTimeA.isValueLong()) {
                    return 11
                }

                 4
            }
            262 -> {
                val mode = editor.allEditorElementsMap["mode"] as? NewEditorElement.Control.DropDownList
                    ?: return 4
                val timeA = editor.allEditorElementsMap["time_a"] as? NewEditorElement.Control.Knob
                    ?: return 4
                val timeB = editor.allEditorElementsMap["time_b"] as? NewEditorElement.Control.Knob
                    ?: return 4

                // A mode of 1 judges by time_b and any other mode value by time_a; a long time
                // gives 4 and a short one falls through to 11, the reverse of the long-delay
                // result in the 263 branch.
                if (mode.value.value.toInt() == 1) {
                    if (timeB.isValueLong()) {
                        return 4
                    }
                } else {
                    if (timeA.isValueLong()) {
                        return 4
                    }
                }

                11
            }
            270 -> 5
            // Nemesis delay
            260 -> {
                val delayTime = editor.allEditorElementsMap["delay_time"] as? NewEditorElement.Control.Knob
                    ?: return 11
                val feedback = editor.allEditorElementsMap["feedback"] as? NewEditorElement.Control.Knob ?: return 11

                // Too long delay time and feedback that isn't short
                if (!feedback.isFeedbackValueShort() && delayTime.value.value.toFloat() > NEMESIS_MAX_DELAY_TIME) {
                    return 11
                }

                // Reached when feedback is short or delay_time is at most NEMESIS_MAX_DELAY_TIME,
                // an absolute limit rather than a share of the knob's maximum. For example,
                // feedback 10 of 100 with delay 1300 gives 4, while delay 1500 gives 11.
                4
            }
            else -> 1
        }
    }

    /**
     * Long means strictly above 35% of the knob's own maximum: with a maxValue of 2000, a value of
     * 700 is not long and 701 is.
     */
    private fun NewEditorElement.Control.Knob.isValueLong(): Boolean {
        return value.value.toFloat() > value.maxValue.toFloat() * VALUE_MULTIPLIER
    }

    /**
     * Short means from 0 up to 5% of maxValue, with both ends inclusive, so with a maxValue of 100
     * the values 0 to 5 are short and a negative value is not.
     */
    private fun NewEditorElement.Control.Knob.isFeedbackValueShort(): Boolean {
        return value.value.toFloat() in 0.0f..(value.maxValue.toFloat() * FEEDBACK_MULTIPLIER)
    }

    /**
     * True when the dropdown's current value, converted to Int, equals any entry in the list, and
     * an empty list always gives false. The parameter shadows the element's own value, which is
     * why the selection is read through this.value.
     */
    private fun NewEditorElement.Control.DropDownList.isRequiredDropdownValue(value: List<Int>) : Boolean {
        return value.any { it == this.value.value.toInt() }
    }
}

/**
 * Share of a knob's maximum above which isValueLong reports a long value.
 */
private const val VALUE_MULTIPLIER = 0.35
/**
 * Absolute delay_time limit, in the knob's own units, used only by the 260 branch.
 */
private const val NEMESIS_MAX_DELAY_TIME = 1300
/**
 * Share of a knob's maximum up to which isFeedbackValueShort reports short feedback.
 */
private const val FEEDBACK_MULTIPLIER = 0.05f

// Json Container
private const val ALL_CLIPS =
    "{\"clips\":[{\"id\":1,\"file_name\":\"Guitar#1_FunkyMelodic.wav\",\"display_name\":\"Funky Melodic\",\"type\":\"guitar\",\"pedal_types\":[248,252,260,263]},{\"id\":2,\"file_name\":\"Guitar#2_Arpeggios.wav\",\"display_name\":\"Arpeggios\",\"type\":\"guitar\",\"pedal_types\":[241,242,262]},{\"id\":3,\"file_name\":\"Guitar#3_PowerChords.wav\",\"display_name\":\"Power Chords\",\"type\":\"guitar\",\"pedal_types\":[240,244]},{\"id\":4,\"file_name\":\"Guitar#4_ChordsWithSpace.wav\",\"display_name\":\"Chords With Space\",\"type\":\"guitar\",\"pedal_types\":[243,249,260,262,263]},{\"id\":5,\"file_name\":\"Guitar#5_70sRock(Dirty).wav\",\"display_name\":\"70s Rock\",\"type\":\"guitar\",\"pedal_types\":[247]},{\"id\":6,\"file_name\":\"Guitar#6_90sRock.wav\",\"display_name\":\"90s Rock\",\"type\":\"guitar\",\"pedal_types\":[250]},{\"id\":7,\"file_name\":\"Guitar#7_Acoustic.wav\",\"display_name\":\"Acoustic\",\"type\":\"guitar\",\"pedal_types\":[270]},{\"id\":8,\"file_name\":\"Guitar#8_SynthFriendly.wav\",\"display_name\":\"Synth Friendly\",\"type\":\"guitar\",\"pedal_types\":[249]},{\"id\":9,\"file_name\":\"Guitar#9_LeadLine.wav\",\"display_name\":\"Lead Line\",\"type\":\"guitar\",\"pedal_types\":[245]},{\"id\":10,\"file_name\":\"Guitar#10_HeavyMelodic.wav\",\"display_name\":\"Heavy Melodic\",\"type\":\"guitar\",\"pedal_types\":[241]},{\"id\":11,\"file_name\":\"Guitar#11_Staccatto.wav\",\"display_name\":\"Staccatto\",\"type\":\"guitar\",\"pedal_types\":[262]},{\"id\":12,\"file_name\":\"Bass#1_Motown.wav\",\"display_name\":\"Motown Bass\",\"type\":\"bass\",\"pedal_types\":[251]},{\"id\":13,\"file_name\":\"Bass#2_HeavyPicking.wav\",\"display_name\":\"Heavy Picking Bass\",\"type\":\"bass\",\"pedal_types\":[246]},{\"id\":14,\"file_name\":\"Bass#3_Fretless.wav\",\"display_name\":\"Fretless Bass\",\"type\":\"bass\",\"pedal_types\":[246]},{\"id\":15,\"file_name\":\"Bass#4_SmoothBass.wav\",\"display_name\":\"Smooth Bass\",\"type\":\"bass\",\"pedal_types\":[242]},{\"id\":16,\"file_name\":\"Bass#5_Flatwound.wav\",\"display_name\":\"Flatwound Bass\",\"type\":\"bass\",\"pedal_types\":[241]},{\"id\":17,\"file_name\":\"Bass#6_Simple.wav\",\"display_name\":\"Simple Bass\",\"type\":\"bass\",\"pedal_types\":[249]},{\"id\":18,\"file_name\":\"Bass#7_Slap.wav\",\"display_name\":\"Slap Bass\",\"type\":\"bass\",\"pedal_types\":[249]},{\"id\":19,\"file_name\":\"Keys#1_DroneNote.wav\",\"display_name\":\"Drone Note Keys\",\"type\":\"keys\",\"pedal_types\":[249]},{\"id\":20,\"file_name\":\"Keys#2_Wurlitzer.wav\",\"display_name\":\"Wurlitzer Keys\",\"type\":\"keys\",\"pedal_types\":[249]},{\"id\":21,\"file_name\":\"Keys#3_Synth.wav\",\"display_name\":\"Synth Keys\",\"type\":\"keys\",\"pedal_types\":[249]},{\"id\":22,\"file_name\":\"Drums#1_FunkDrums.wav\",\"display_name\":\"Funk Drums\",\"type\":\"drums\",\"pedal_types\":[249]}]}"
