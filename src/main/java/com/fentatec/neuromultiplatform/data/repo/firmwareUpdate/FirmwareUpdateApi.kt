/*
 * Declares the suspend operations for reading a device's ID, version and checksums, writing and
 * erasing its external flash, and stepping through boot-mode and display flashing. All members are
 * abstract, so the transport and the call order rest with the implementing class.
 */
package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.infrastructure.result.Result as InfraResult

interface FirmwareUpdateApi {
    var bootMode: Boolean

    /**
     * Sealed, so a when over the params list can be exhaustive across the four wrapper types
     * without an else branch.
     */
    sealed interface ParamBase {
        class ParamByte(val value: Byte) : ParamBase
        class ParamInt(val value: Int) : ParamBase
        class ParamFloat(val value: Float) : ParamBase

        class ParamUShort(val value: UShort) : ParamBase
    }

    /**
     * Failures use kotlin.Result here but InfraResult in setPedalId, so callers handle two result
     * types.
     */
    suspend fun getPedalId(): kotlin.Result<ByteArray?>

    suspend fun setPedalId(id: ByteArray): InfraResult<Unit>
    suspend fun getExternalFlashChecksum(address: Int, size: Int): Int?
    suspend fun writeExtFlashBlock(
        productId: Int,
        data: ByteArray,
        address: Int,
        length: Int,
        header: Int,
        blockErase: Boolean,
        params: List<ParamBase>,
        hasName: Boolean = false,
    )

    suspend fun writeExtFlash(address: Int, data: ByteArray)

    suspend fun getFirmwareVersion(): String

    suspend fun eraseExtFlashBlock(address: Int)

    suspend fun enterBootMode(): Boolean

    suspend fun bootReset()

    suspend fun refreshDevices()

    suspend fun bootExit()

    suspend fun eraseFlash(): Boolean

    suspend fun getBootMode(): Boolean

    suspend fun writeBootFileStart()

    suspend fun getChecksum(): Int?

    suspend fun writeBootFileChunk(chunk: ByteArray): Boolean

    suspend fun displayChecksum(): Int

    suspend fun displayBootExit()

    suspend fun displayWrite(subData: ByteArray, index: Int)

    suspend fun displayBoot(): Boolean

    suspend fun displayErase(): Boolean
}
