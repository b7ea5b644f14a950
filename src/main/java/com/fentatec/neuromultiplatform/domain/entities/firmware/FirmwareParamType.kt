/*
 * Four numeric storage types a firmware parameter value may take.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

enum class FirmwareParamType { BYTE, USHORT, INT, FLOAT }
