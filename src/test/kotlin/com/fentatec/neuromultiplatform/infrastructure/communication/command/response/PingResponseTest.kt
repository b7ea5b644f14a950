/*
 * Parses ping replies with PingResponse.parse, where the PingType picks the byte offsets. Both
 * types read the product id from byte 2 and a checksum high byte first, but they keep the preset
 * number and edited flag either in separate bytes or packed into one.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.response

import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** Where each ping type keeps product id, preset checksum, preset number and edited flag. */
class PingResponseTest {

    @Test
    fun c4PingReadsChecksumAt31AndEditedFlagAt33() {
        // Byte 2 is read unsigned, so 249 stored as -7 comes back as 249. Byte 4 is the preset,
        // bytes 31 and 32 make 0x1234, and byte 33 is the edited flag.
        val bytes = ByteArray(34).apply { this[2] = 249.toByte(); this[4] = 7; this[31] = 0x12; this[32] = 0x34; this[33] = 1 }
        val ping = PingResponse.parse(bytes, PingType.C4_249)!!
        assertEquals(listOf<Any?>(249, 0x1234, 7, true), listOf(ping.productId, ping.checksum, ping.currentPresetNumber, ping.isPresetEdited))
        // Dropping the last byte leaves 33 bytes, which cannot hold index 33, so parse returns
        // null instead of throwing.
        assertNull(PingResponse.parse(bytes.copyOf(33), PingType.C4_249))
    }

    @Test
    fun eq2PingPacksPresetAndEditedFlagInByte36() {
        // 0x85 splits into the top bit, which is set and means edited, and the remaining bits, 5,
        // which are the preset. The checksum sits at bytes 34 and 35.
        val bytes = ByteArray(37).apply { this[2] = 14; this[34] = 0x01; this[35] = 0x02; this[36] = 0x85.toByte() }
        val ping = PingResponse.parse(bytes, PingType.EQ2_270)!!
        assertEquals(listOf<Any?>(14, 0x0102, 5, true), listOf(ping.productId, ping.checksum, ping.currentPresetNumber, ping.isPresetEdited))
    }
}
