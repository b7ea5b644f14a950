/*
 * Checks that AudioManchesterEncoder turns one byte into full-scale 16-bit samples at 48 kHz. Each
 * bit is two 10-sample halves, a 1 high then low and a 0 low then high, with high halves before
 * and after the bits.
 */
package com.fentatec.neuromultiplatform.infrastructure.trs

import kotlin.test.Test
import kotlin.test.assertEquals

class AudioManchesterEncoderTest {

    @Test
    fun oneByteAt48kHzGivesTheBitHalvesBetweenLeadInAndLeadOut() {
        val samples = AudioManchesterEncoder(audioManchesterPatternMap().getValue(48000)).encode(byteArrayOf(0x80.toByte())).toList()
        val hi = List<Short>(10) { 32767 }
        val lo = List<Short>(10) { -32767 }
        // 0x80: a 1 (high, low), then seven 0s (low, high) meeting through one 0 sample
        val bits = hi + lo + lo + hi + (1..6).flatMap { listOf<Short>(0) + lo + hi }
        // 266 samples are the 246 compared below plus ten at each end, and of those twenty only
        // the very first is checked, as 0.
        assertEquals(266, samples.size)
        assertEquals(0, samples.first().toInt())
        // Samples 10 to 255 are four high halves, the bits, then four high halves. A 0 sample
        // appears only where a high half meets a low one at a bit boundary, not between the 1 and
        // the first 0, which meet at low.
        assertEquals(hi + hi + hi + hi + bits + hi + hi + hi + hi, samples.subList(10, 256))
    }
}
