/*
 * Passes connectivity checks straight through to the injected InternetConnectivity, with no
 * caching or logic of its own.
 */
package com.fentatec.neuromultiplatform.data.data_source

import com.fentatec.neuromultiplatform.infrastructure.internet.InternetConnectivity

class InternetConnectivityDataSource(
    private val internetConnectivity: InternetConnectivity
) {

    fun isConnectedToInternet(): Boolean {
        return internetConnectivity.isConnectedToInternet()
    }
}
