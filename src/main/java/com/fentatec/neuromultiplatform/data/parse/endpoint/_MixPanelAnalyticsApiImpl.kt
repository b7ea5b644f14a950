/*
 * Sends analytics data to the Mixpanel HTTP API through Ktorfit. Each method builds a RequestData
 * for a JSON POST and passes it to ktorfitClient.suspendRequest. logEvent posts a list of
 * MixPanelEvent to "track", and setProperty posts a list of MixPanelProfile to "engage". Both
 * declare Unit as the return type, so no response body is read.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import com.fentatec.neuromultiplatform.data.parse.backendSetting
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelEvent
import com.fentatec.neuromultiplatform.data.parse.entity.MixPanelProfile
import de.jensklingenberg.ktorfit.internal.BodyData
import de.jensklingenberg.ktorfit.internal.Client
import de.jensklingenberg.ktorfit.internal.DH
import de.jensklingenberg.ktorfit.internal.KtorfitService
import de.jensklingenberg.ktorfit.internal.RequestData
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.util.reflect.typeInfo

class _MixPanelAnalyticsApiImpl : MixPanelAnalyticsApi, KtorfitService {
  /**
   * This must be assigned before either method runs, because reading a lateinit property earlier
   * throws UninitializedPropertyAccessException.
   */
  override lateinit var ktorfitClient: Client

  override suspend fun logEvent(body: List<MixPanelEvent>): Unit {
    // The URL is the string from backendSetting (given the key and the Mixpanel address) plus
    // "track". The body's typeInfo names List<MixPanelEvent> so the element type survives erasure
    // when serializing.
    val requestData = RequestData(
      method = "POST",
      relativeUrl = backendSetting("NEURO_ANALYTICS_URL", "https://api.mixpanel.com/") + "track",
      headers = listOf(
        DH("Content-Type", "application/json"),
      ),
      bodyData = BodyData(body, typeInfo<List<MixPanelEvent>>()),
      returnTypeData = TypeData("kotlin.Unit"),
      requestTypeInfo = typeInfo<Unit>(),
      returnTypeInfo = typeInfo<Unit>(),
    )
    // The !! throws NullPointerException if suspendRequest yields null instead of Unit.
    return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
  }

  override suspend fun setProperty(body: List<MixPanelProfile>): Unit {
    // This is the same request shape as logEvent, differing only in the "engage" path and the
    // MixPanelProfile element type.
    val requestData = RequestData(
      method = "POST",
      relativeUrl = backendSetting("NEURO_ANALYTICS_URL", "https://api.mixpanel.com/") + "engage",
      headers = listOf(
        DH("Content-Type", "application/json"),
      ),
      bodyData = BodyData(body, typeInfo<List<MixPanelProfile>>()),
      returnTypeData = TypeData("kotlin.Unit"),
      requestTypeInfo = typeInfo<Unit>(),
      returnTypeInfo = typeInfo<Unit>(),
    )
    return ktorfitClient.suspendRequest<Unit, Unit>(requestData)!!
  }
}
