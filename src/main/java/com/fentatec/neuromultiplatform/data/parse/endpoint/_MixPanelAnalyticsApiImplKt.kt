/*
 * Ktorfit extension that hands a new _MixPanelAnalyticsApiImpl to create, returning
 * MixPanelAnalyticsApi.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import de.jensklingenberg.ktorfit.Ktorfit

fun Ktorfit.createMixPanelAnalyticsApi(): MixPanelAnalyticsApi =
    this.create<MixPanelAnalyticsApi>(_MixPanelAnalyticsApiImpl())
