package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat

class FirmwareUpdateRepo {

    class RawFloat {
        var bytes: ByteArray = ByteArray(8)
        /**
         * Setting dvalue refreshes bytes from the raw 64-bit pattern of the double, so the two
         * always match after a set.
         */
        var dvalue: Double = 0.0
            set(value) {
                field = value
                this.bytes = value.toRawBits().toByteArray()
            }
    }

    fun parseStringToBytes(
        data: String,
        size: Int,
        format: FileFormat,
        forceSize: Boolean = false,
    ): ByteArray {
        // Only CRLF pairs and spaces are stripped. A lone '\n' or a tab stays inside a token and
        // makes it fail to parse.
        var modifiedData = data.replace("\r\n", "")
        modifiedData = modifiedData.replace(" ", "")

        var retData: MutableList<Byte> = mutableListOf()

        when (format) {
            FileFormat.SigmaHex -> {
                val tokens = modifiedData.split(",")
                for (token in tokens) {
                    modifiedData = token.replace(" ", "")
                    val l = modifiedData.toLongOrNull(16)
                    if (l != null) {
                        // toByte keeps the low 8 bits, so "1FF" stores 0xFF (-1).
                        retData.add(l.toByte())
                    }
                }
            }

            FileFormat.SigmaHexReverse -> {
                val temp: MutableList<Byte> = mutableListOf()
                val modifiedTokens = modifiedData.split(",")
                for (token in modifiedTokens) {
                    val l = token.toLongOrNull(16)
                    if (l != null) {
                        temp.add(l.toByte())
                    }
                }

                // reverse the byte order within each 4-byte word, padding missing bytes with 0
                val _retData = ByteArray(size)
                var i = 0
                while (i < size) {
                    // Tokens 01,02,03,04 become 04 03 02 01. Bytes missing at the end are written
                    // as 0, and parsed bytes past size are dropped.
                    _retData[i + 0] = if ((i + 3) < temp.size) {
                        temp[i + 3]
                    } else {
                        0
                    }
                    _retData[i + 1] = if ((i + 2) < temp.size) {
                        temp[i + 2]
                    } else {
                        0
                    }
                    _retData[i + 2] = if ((i + 1) < temp.size) {
                        temp[i + 1]
                    } else {
                        0
                    }
                    _retData[i + 3] = if ((i) < temp.size) {
                        temp[i]
                    } else {
                        0
                    }
                    i += 4
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Decimal -> {
                val temp = modifiedData.split(",")
                for (`val` in temp) {
                    // Only tokens that contain '=' count, and the number after it is read as
                    // decimal. "a=300" stores 300 truncated to a byte, which is 44.
                    val eindex = `val`.indexOf('=')

                    if (eindex != -1) {
                        val numberOnly = `val`.substring(eindex + 1)
                        val l = numberOnly.toLongOrNull()
                        if (l != null) {
                            retData.add(l.toByte())
                        }
                    }
                }
            }

            FileFormat.Firmware -> {
                modifiedData = data.replace("\r\n", "").replace(" ", "")
                val temp = modifiedData.split(":")
                val lines = temp.filter { it.isNotEmpty() }
                for (line in lines) {
                    // The first 8 characters of each ':' record are skipped, and the next 32 are
                    // read as 16 byte pairs. Each record needs at least 40 characters, and
                    // anything after them is ignored.
                    val trimmedLine = line.drop(8)
                    for (i in 0 until 16) {
                        val subLine = trimmedLine.substring(i * 2, i * 2 + 2)
                        val integer = subLine.toIntOrNull(16)
                        if (integer != null) {
                            retData.add(integer.toByte())
                        }
                    }
                }
            }

            FileFormat.HexWord -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val ul = value.toULongOrNull(16)
                    if (ul != null) {
                        val dataValue = ul.toLong()
                        if ((index * 4) + 3 < size) {
                            // Words are written high byte first: "12345678" gives 12 34 56 78.
                            // Only the low 32 bits are kept, and a word whose four bytes would not
                            // fit in size is skipped.
                            _retData[index * 4] = (dataValue shr 24).toByte()
                            _retData[(index * 4) + 1] = (dataValue shr 16).toByte()
                            _retData[(index * 4) + 2] = (dataValue shr 8).toByte()
                            _retData[(index * 4) + 3] = (dataValue shr 0).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.HexWordReverse -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val ul = value.toULongOrNull(16)
                    if (ul != null) {
                        val dataValue = ul.toLong()
                        if ((index * 4) + 3 < size) {
                            // The same word is written low byte first: "12345678" gives 78 56 34
                            // 12.
                            _retData[(index * 4) + 3] = (dataValue shr 24).toByte()
                            _retData[(index * 4) + 2] = (dataValue shr 16).toByte()
                            _retData[(index * 4) + 1] = (dataValue shr 8).toByte()
                            _retData[(index * 4)] = (dataValue shr 0).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Coeff -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val l = value.toLongOrNull(16)
                    if (l != null) {
                        val dataValue = l
                        if ((5 * index) < size) {
                            // Each coefficient takes 5 bytes, holding its low 40 bits high byte
                            // first: "0102030405" gives 01 02 03 04 05.
                            _retData[5 * index] = (dataValue shr 0x20).toByte()
                            _retData[(5 * index) + 1] = (dataValue shr 0x18).toByte()
                            _retData[(5 * index) + 2] = (dataValue shr 0x10).toByte()
                            _retData[(5 * index) + 3] = (dataValue shr 0x08).toByte()
                            _retData[(5 * index) + 4] = (dataValue shr 0x00).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Microchip -> {
                val _retData = ByteArray(size)
                modifiedData = data.replace("\r\n", "").replace(" ", "")
                val temp1 = modifiedData.split(":").map { it.substring(8, 40) }
                for ((i, line) in temp1.withIndex()) {
                    for (j in 0 until 16) {
                        val s = line.substring(j * 2, j * 2 + 2)
                        val integer = s.toIntOrNull(16)
                        if (integer != null) {
                            val dataValue = integer.toByte()
                            // Record i fills bytes i*16 to i*16+15, and bytes past size are
                            // dropped.
                            val index = j + i * 16
                            if (index < size) {
                                _retData[index] = dataValue
                            }
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.PackedHex -> {
                val _retData = ByteArray(size)

                for (i in 0 until size) {
                    // This reads the unstripped data, so whitespace is not removed. It needs
                    // 2*size hex characters.
                    val subLine = data.substring(i * 2, (i * 2) + 2)

                    val l = subLine.toLong(16)

                    val dataValue = l.toByte()
                    _retData[i] = dataValue
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Float -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                val temp = modifiedData.split(",").toTypedArray()
                val _retData = ByteArray(size)
                val rawValue = RawFloat()

                var dataValue: Double
                for (i in 0 until size / 4) {
                    // Each value fills 4 output bytes, taken from the first four of the 8 bytes
                    // RawFloat holds for it. At least size / 4 tokens are needed, and each must
                    // parse as a double.
                    dataValue = java.lang.Double.parseDouble(temp[i])

                    rawValue.dvalue = dataValue

                    _retData[i * 4 + 0] = rawValue.bytes[0]
                    _retData[i * 4 + 1] = rawValue.bytes[1]
                    _retData[i * 4 + 2] = rawValue.bytes[2]
                    _retData[i * 4 + 3] = rawValue.bytes[3]
                }

                retData = _retData.toMutableList()
            }

            FileFormat.HexByte -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                // Empty tokens are removed, so a trailing comma adds nothing. There must be no
                // more tokens than size.
                val temp = modifiedData.split(",").filter { it.isNotEmpty() }.toTypedArray()
                var dataValue: Long
                val _retData = ByteArray(size)

                var i = 0
                for (token in temp) {
                    dataValue = temp[i].toLong(16)
                    _retData[i] = dataValue.toByte()
                    i++
                }

                retData = _retData.toMutableList()
            }

            FileFormat.NormalByte -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                val temp = modifiedData.split(",").toTypedArray()
                var dataValue: Long
                val _retData = ByteArray(size)

                for (i in 0 until size) {
                    // At least size decimal tokens are needed.
                    dataValue = temp[i].toLong()
                    _retData[i] = dataValue.toByte()
                }

                retData = _retData.toMutableList()
            }

            else -> {}
        }

        // error check
        if (retData.size != size && !forceSize) {
            retData.clear()
        }

        return retData.toByteArray()
    }
}
