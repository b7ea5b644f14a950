package com.fentatec.neuromultiplatform.domain

/** Epoch milliseconds as an ISO-8601 UTC instant string. */
fun Long.longToIsoString(): String = kotlinx.datetime.Instant.fromEpochMilliseconds(this).toString()
