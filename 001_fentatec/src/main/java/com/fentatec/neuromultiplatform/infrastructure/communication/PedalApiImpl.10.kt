package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EnterBootModeCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent

class PedalApiImpl(
	private val connection: WiredDeviceConnection
) : PedalApi, 
	KoinComponent,
	FirmwareUpdateApi {

	var _bootMode = false
	override var bootMode: Boolean
		get() = _bootMode
		set(value) {
			_bootMode = value
		}

	private suspend fun readExtFlash(address: Int): Result<ByteArray> {
        // A failure is logged and then returned to the caller unchanged.
        return writeAndRead(ReadExtFlashCommand(address), connection, 1).onFailure {
                println("ReadExtFlashCommand error: ${it.message}")
		}
	}

	private suspend fun readExtEeprom(
		address: Byte, 
		length: Int
	): ByteArray {
		return writeAndRead(
			ReadEepromCommand(address, length.toByte()),
			connection,
			1,
		).getOrDefault(byteArrayOf())
			.slice(0..length).toByteArray()
	}

	private fun ByteArray.isMidiMapHeaderCorrect(): Boolean {
		// The size check comes first so that arrays shorter than two bytes return false instead of
		// throwing on index access.
		return (this.size >= 2) && this[0] == 0xCF.toByte() && this[1] == 0x92.toByte()
	}

	override suspend fun getHostedPedals(): com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<HubPedalIInfo>> {
		// Always reports an error; no hosted pedals are listed.
		return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
	}

    override fun isHostDevice(): Boolean {
        return false
    }

    override suspend fun bootReset() {
		write(BootResetCommand(), connection)
	}

	override suspend fun refreshDevices() {
	}

	override suspend fun bootExit() 
	{
		write(BootExitCommand(), connection)
		// Waits 100 ms after the exit command before querying the boot mode again.
		delay(100)
		getBootMode()
	}
	
	override suspend fun enterBootMode(): Boolean {
		return writeAndRead(EnterBootModeCommand(), connection).getOrNull()?.let {
			if (it.isEmpty()) return@let false
            // Boot mode is set true only when the first reply byte is ASCII '3'. A failed or empty
            // reply returns false and leaves bootMode unchanged.
            bootMode = it[0] == '3'.code.toByte()
			bootMode
		} ?: false
	}

	override suspend fun eraseFlash(): Boolean {
		return writeAndRead(
			EraseFlashCommand(),
			connection,
		).getOrNull().let {
			if (it == null) return@let false
			if (it.isEmpty()) return@let false
			// Erasing counts as successful only when the first reply byte is ASCII '7'. A failed
			// or empty reply is treated as failure.
			return@let it.getOrNull(0) == '7'.code.toByte()
		}
	}

	override suspend fun eraseExtFlashBlock(block: Int) {
		writeAndRead(
			EraseExtFlashBlockCommand(block),
			connection,
		)
	}
}
