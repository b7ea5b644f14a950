package com.fentatec.neuromultiplatform.domain.entities.firmware

/** How a firmware parameter is written in its source line: a named boolean or a named integer. */
enum class FirmwareNamedType { BOOL, INT }
