/*
 * Declares an enum with exactly two byte orders, BIG and LITTLE.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

enum class EndianType { BIG, LITTLE }
