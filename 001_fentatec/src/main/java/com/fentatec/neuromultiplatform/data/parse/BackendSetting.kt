package com.fentatec.neuromultiplatform.data.parse

/**
 * An address the library talks to: the system property [name], else the environment variable
 * [name], else [default].
 */
fun backendSetting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name) ?: default
