package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The bundled firmware text of a product, read into its FIRMWARE section, and checked for its product id. */
class FirmwareUpdateRepoTest {
    // Any call on the device fails the test: these paths must not reach it.
    private val noDevice = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FirmwareUpdateApi::class.java)) { _, m, _ ->
        error("device called: ${m.name}")
    } as FirmwareUpdateApi

    private fun repo(productId: Int) = FirmwareUpdateRepo(HardwareSetup(productID = productId, applicationMemorySize = 512), noDevice, null)

    @Test
    fun bundledFileGivesItsFirmwareSectionOfTheApplicationSize() {
        val text = repo(263).getFirmwareFile(263)!!
        val section = repo(263).extractFirmwareSection(text).lines()
        assertEquals(listOf("FIRMWARE;", "SIZE=512;"), section.take(2))
        val image = repo(263).parseStringToBytes(section.drop(2).joinToString("\r\n"), 512, FileFormat.Firmware)
        assertEquals(512, image.size)
    }

    @Test
    fun fileOfAnotherProductIsRejectedBeforeTheDeviceIsTouched() = runBlocking {
        val text = repo(263).getFirmwareFile(263)!!
        val response = repo(264).runUpdate(text, bootMode = false)
        assertFalse(response.isSucceed)
        assertEquals("There is no suitable firmware found for this device", response.message)
    }
}
