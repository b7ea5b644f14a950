/*
 * Reports in-app checkout as available only when the current region code is non-null and appears
 * in a fixed list.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.fentatec.neuromultiplatform.infrastructure.checkout.getCurrentRegionCode

class GetCheckoutInAppAvailableUseCase {
    fun execute(): Boolean {
        val supportedRegions = listOf("US","CA")
        val currentRegion = getCurrentRegionCode()
        // Case is ignored, so "ca" matches "CA".
        return currentRegion != null && supportedRegions.containsIgnoreCase(currentRegion)
    }

    private fun List<String>.containsIgnoreCase(element: String): Boolean =
        any { listElement -> listElement.equals(element, ignoreCase = true) }
}
