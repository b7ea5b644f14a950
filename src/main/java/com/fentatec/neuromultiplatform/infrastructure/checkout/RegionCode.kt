package com.fentatec.neuromultiplatform.infrastructure.checkout

import java.util.Locale

/**
 * The JVM default locale's country (ISO 3166 code), or null when the locale names none.
 */
fun getCurrentRegionCode(): String? = Locale.getDefault().country.ifEmpty { null }
