package com.fentatec.neuromultiplatform.infrastructure.internet

class InternetConnectivity {
    /**
     * Read-only and initialised to false, so every instance reports false.
     */
    fun isConnectedToInternet(): Boolean = false
}
