/*
 * Checks, byte for byte, the frames that bytes() builds for several commands: preset burn and
 * load, pedal control writes and a control write relayed through a hub. Each frame starts with one
 * command byte, then a slot or control number, then the payload.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetControlExtHub
import kotlin.test.Test
import kotlin.test.assertContentEquals

/** The bytes that preset memory and control commands put on the wire. */
class PedalCommandBytesTest {

    @Test
    fun burnWithNameSendsSlotFlagAndTheNamePaddedTo32Bytes() {
        // The burn frame is command 0x6e, slot 3 and flag 1 for a name that is present. Then comes
        // "Lead" as 4 bytes plus 28 zero bytes, so the name field is 32 bytes and the frame is 35.
        val expected = byteArrayOf(0x6e, 3, 1) + "Lead".encodeToByteArray() + ByteArray(28)
        assertContentEquals(expected, BurnPresetCommand(3, "Lead").bytes())
    }

    @Test
    fun burnWithoutNameSendsNoNameBytes() {
        // A null name sets the flag to 0, and the frame ends after three bytes with no zero-filled
        // name field.
        assertContentEquals(byteArrayOf(0x6e, 5, 0), BurnPresetCommand(5, null).bytes())
    }

    @Test
    fun burnCutsALongNameTo32Characters() {
        // Forty characters are cut to the first 32, which fill the name field exactly, so no zero
        // padding follows.
        val bytes = BurnPresetCommand(0, "x".repeat(40)).bytes()
        assertContentEquals(byteArrayOf(0x6e, 0, 1) + "x".repeat(32).encodeToByteArray(), bytes)
    }

    @Test
    fun loadAndControlWrites() {
        assertContentEquals(byteArrayOf(0x77, 7), LoadPresetCommand(7).bytes())
        // 0x51234 keeps only its low 16 bits, 0x1234, sent high byte first.
        assertContentEquals(byteArrayOf('p'.code.toByte(), 2, 0x12, 0x34), Write16BitControl(2, 0x51234).bytes())
        // -3 is widened to 16 bits as 0xFFFD, so the frame carries -1 and then -3, high byte
        // first.
        assertContentEquals(byteArrayOf('p'.code.toByte(), 4, -1, -3), Write8BitSignedControl(4, -3).bytes())
        // The 't' write sends the full 32-bit value low byte first, so 0x01020304 goes out as 4,
        // 3, 2, 1.
        assertContentEquals(byteArrayOf('t'.code.toByte(), 9, 4, 3, 2, 1), SA26xWriteIntUserControl(9, 0x01020304).bytes())
    }

    @Test
    fun hubHostedPedalControlCarriesProductOffsetChannelAndLittleEndianValue() {
        // Product 263 goes out as the single byte 63, then 2 and 5 as given, then 0x01020304 as
        // four bytes low byte first.
        assertContentEquals(byteArrayOf(0x71, 63, 2, 5, 4, 3, 2, 1), SetControlExtHub(263, 2, 5, 0x01020304).bytes())
    }
}
