package com.fentatec.neuromultiplatform.domain.entities

/** Keeps an ErrorEntity as it is; any other failure becomes ErrorEntity.Unknown. */
fun Throwable.toError(): ErrorEntity = this as? ErrorEntity ?: ErrorEntity.Unknown
