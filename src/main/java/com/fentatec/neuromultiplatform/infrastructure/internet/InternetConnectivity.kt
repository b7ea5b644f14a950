package com.fentatec.neuromultiplatform.infrastructure.internet

import com.fentatec.neuromultiplatform.data.parse.parseBaseUrl
import java.net.HttpURLConnection
import java.net.URI

class InternetConnectivity {
    /**
     * Whether the backend (the NEURO_PARSE_URL setting) takes a connection within 3 seconds; asked
     * anew on every call.
     */
    fun isConnectedToInternet(): Boolean = runCatching {
        val connection = URI(parseBaseUrl()).toURL().openConnection()
            .apply { connectTimeout = 3000 }
        try { connection.connect() } finally { (connection as? HttpURLConnection)?.disconnect() }
    }.isSuccess
}
