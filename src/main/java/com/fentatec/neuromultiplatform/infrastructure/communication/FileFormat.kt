package com.fentatec.neuromultiplatform.infrastructure.communication

/**
 * How a section's data is written in a firmware file; FirmwareUpdateRepo.parseStringToBytes reads
 * each one its own way.
 */
enum class FileFormat {
    HexByte,
    HexWord,
    HexWordReverse,
    Decimal,
    Firmware,
    PackedHex,
    SigmaHex,
    SigmaHexReverse,
    Coeff,
    Float,
    NormalByte,
    Microchip,
}
