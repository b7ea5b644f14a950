package com.fentatec.neuromultiplatform.infrastructure.communication.command

import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection

// Call forms of PedalCommand.write and PedalCommand.writeAndRead that take the command first.
suspend fun write(command: PedalCommand, connection: WiredDeviceConnection): Result<Int> =
    command.write(connection)

suspend fun writeAndRead(command: PedalCommand, connection: WiredDeviceConnection, drop: Int = 0): Result<ByteArray> =
    command.writeAndRead(connection, drop)
