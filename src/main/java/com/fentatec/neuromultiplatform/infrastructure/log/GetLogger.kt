/*
 * Hands out the package's Kermit logger value through a function call.
 */
package com.fentatec.neuromultiplatform.infrastructure.log

import co.touchlab.kermit.Logger

fun getLogger(): Logger = logger
