/*
 * Six constants whose names and order mirror DualChannelCompressorMode's six constants.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class DropDownImage { SINGLE_MODE, SERIES_MODE, PARALLEL_MODE, BAND_SPLIT, DUAL_MODE, SINGLE_MODE_SIDE_CHAIN }
