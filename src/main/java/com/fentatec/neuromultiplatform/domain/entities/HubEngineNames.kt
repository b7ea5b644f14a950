/*
 * Fixed tables of display names, one ordered immutable list per category, held in a single object
 * so every caller reads the same instances. Nothing here maps a name to a number, so any lookup
 * goes by list position, which starts at 0 and follows the written order. The same name can appear
 * in several lists, so a name alone does not show which list it came from.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.persistentListOf

/**
 * The lists are built once, on first access to the object, and never change afterwards, because
 * persistent lists return a new list from any add or remove instead of altering themselves.
 */
object HubEngineNames {
    /**
     * Order is the contract: distortionEngines[0] is "Tube Drive" and distortionEngines[4] is
     * "TS9000". Inserting a name earlier would shift every later position by one. There are 50
     * names, so valid positions run 0 to 49.
     */
    val distortionEngines = persistentListOf(
        "Tube Drive", "Smooth Tube", "Power Stage", "Crunch Tube", "TS9000",
        "Big Pi", "El Raton", "Fuzz Facade", "Bender", "Metal", "Octave Fuzz", "Gated Fuzz",
        "Bass Tube Drive", "Bass Smooth Tube", "Bass Power Stage", "Bass Crunch Tube",
        "Bass TS9000", "Bass Big Pi", "Bass El Raton", "Bass Fuzz Facade", "Bass Bender", "Bass Metal",
        "Bass Octave Fuzz", "Bass Gated Fuzz", "Gated Fuzz II", "Gated Fuzz III",
        "TS 9001", "Maestro FZ-1A", "Bigger Pi", "Foldover", "OhSeeDee",
        "Fuzz Face II", "DS-1", "Rat II", "Bender II", "Metal II", "Octave II",
        "Smoked Glass C4L", "38 Special", "Smooth Tube II", "Power Stage II",
        "Crunch Tube II", "Grated Bass", "Clean - No Distortion", "Smoked Glass D5M",
        "The Klone", "Pepperface Fuzz", "Vari-Screamer", "Foldover II - Warped Drive",
        "Germanium Muffin"
    )

    /**
     * "Reverse" appears here and in three other lists, so compare a name only against the list it
     * was read from.
     */
    val nemesisEngines = persistentListOf(
        "Digital", "Diffuse", "Analog", "Tape", "Noise Tape", "Degrade",
        "Shifter", "Helix", "Reverse", "Sweeper", "Rhythmic", "Slapback",
        "Resonant Analog", "Tremolo", "Sequenced Filters", "Dub", "Chorused Delay",
        "Flanger Delay", "Double Helix", "Complex Rhythmic", "Lo-Fi Retro",
        "Warped Record", "Compound Shifter", "Oil Can",
        "Binson Drum Echo (Single Head)", "Binson Drum Echo (Multi-Head)"
    )

    /**
     * For example, ventrisEngines[3] is "True Spring", while colliderEngines holds the same name
     * at position 7.
     */
    val ventrisEngines = persistentListOf(
        "Room", "Hall L", "E-Dome", "True Spring", "Plate", "Lo-Fi",
        "ModVerb", "Shimmer", "EchoVerb", "Swell", "Offspring", "Reverse",
        "Outboard Spring", "Metal Box"
    )

    val colliderEngines = persistentListOf(
        "Digital", "Analog", "Tape", "Reverse", "Oil Can", "Room", "Hall",
        "True Spring", "Plate", "Shimmer", "E-Dome", "Swell"
    )

    val encounterEngines = persistentListOf(
        "Helix", "Kaleidoscope", "EchoVerb", "Drum Echo", "Resonant", "Noise Tape",
        "Hypersphere", "Shimmers", "Trem Verb", "Reverse", "Lo-Fi", "Swell"
    )

    val modulationEffects = persistentListOf(
        "Classic Flange/Chorus", "Shadow Flange", "Thru-Zero", "Resonator 1",
        "Resonator 2", "Dual Chorus", "Quad Chorus", "Vibe",
        "4-Stage Phaser", "6-Stage Phaser", "8-Stage Phaser", "12-Stage Phaser"
    )

    val trueSpringEffects = persistentListOf(
        "Short", "Long", "Tank", "Tiny Tank", "Triple Spring", "Space Spring",
        "Drip Machine", "Hall S", "Trash Can Spring", "Ventris True Spring", "Ventris Outboard"
    )

    val tremoloEffects = persistentListOf(
        "Normal Opto", "Harmonic", "Bias ", "Filtered Tremolo ",
        "Tilt-A-Whirl Flanger ", "Interstellar Sequencer ", "Fun House Chorus ", "Trance Tremolo ",
        "The Pendulum", "Vortex ", "Scrambler ", "Double Bounce", "Phasolo",
        "Sequence Sweep", "Animator", "Double Dip", "Normal w/ Alternate Shapes",
        "Sweep Flange", "Slow Phase", "Slow Sweep", "Filters Only", "Lesloid", "Pitchy", "Hot Bias"
    )

    /**
     * Each quoted string is one element, commas included, so "Notch, Low-Pass, Peak" takes a
     * single position, index 3.
     */
    val c4FilterTypes = persistentListOf(
        "3 Parallel Low-Pass", "6 Pole Low-Pass", "2 Pole Low-Pass", "Notch, Low-Pass, Peak",
        "Notch, Notch, Low-Pass", "Peak, Notch, Low-Pass", "Low-Pass, Peak, Peak",
        "2 Parallel Low-Pass", "4 Pole Low-Pass", "Low-Pass, Peak", "4 Pole Low-Pass, Peak",
        "Peak, 4 Pole Low-Pass", "Bandpass 1", "Peak", "Triple Peak 1", "Triple Peak 2",
        "Triple Peak 3", "Triple Peak 4", "Peak, Notch, Peak", "Notch, Peak, Notch",
        "2-Stage Phaser", "3-Stage Phaser", "1-Stage Phaser", "High-Pass", "High-Pass, Peak",
        "Classic Wah", "Bandpass 2", "Double Peak", "6 Pole All-Pass"
    )

    val pathwaysReverbEngines = persistentListOf(
        "Slap", "Echo", "Spring", "Tank", "Room", "Plate", "Hall"
    )

    /**
     * There are only three entries, at positions 0 to 2; get with any other index throws
     * IndexOutOfBoundsException.
     */
    val pathwaysTremoloTypes = persistentListOf(
        "Harmonic", "Optical", "Bias"
    )
}
