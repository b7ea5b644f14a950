package com.fentatec.neuromultiplatform.data.parse

/**
 * An address the library talks to: the system property [name], else the environment variable
 * [name], else [default].
 */
fun backendSetting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name) ?: default

/** The backend's base URL: the NEURO_PARSE_URL setting, else the placeholder. */
fun parseBaseUrl(): String = backendSetting("NEURO_PARSE_URL", "https://backend.example/parse/")
