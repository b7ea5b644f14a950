/*
 * Six modes; a DualChannelCompressor control holds one as its mode.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

enum class DualChannelCompressorMode { SINGLE, SERIES, PARALLEL, BAND_SPLIT, DUAL, SINGLE_SIDE_CHAIN }
