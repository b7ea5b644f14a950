/*
 * Exercises the query and authorization endpoints end to end over HTTP. One Ktor client with JSON
 * content negotiation backs Ktorfit, whose generated endpoint interfaces feed ParseAuthorization
 * and ParseQuery. Both share one ParseSessionTokenStorage, which keeps the session token in an
 * in-memory settings flow. Each test logs in as a guest and waits until the stored token is
 * visible before it queries. It then checks the returned rows or the ErrorEntity a backend failure
 * maps to.
 */
package com.fentatec.neuromultiplatform.data.parse

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatchRequest
import com.fentatec.neuromultiplatform.data.parse.batch.ParseMethod
import com.fentatec.neuromultiplatform.data.parse.core.ParseAuthorization
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.core.ParseSessionTokenStorage
import com.fentatec.neuromultiplatform.data.parse.endpoint.createAuthorizationApi
import com.fentatec.neuromultiplatform.data.parse.endpoint.createQueryApi
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseLoginCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseRegistrationCredentials
import com.fentatec.neuromultiplatform.domain.entities.AppSettings
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.lang.reflect.Proxy
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** Runs against the backend stand-in (stubs/backend), at NEURO_PARSE_URL or its loopback default. */
class QueryApiTest {
    /**
     * expectSuccess makes Ktor throw on any non-2xx status rather than hand back a body to decode.
     * ignoreUnknownKeys lets typed responses skip backend fields they don't declare.
     */
    private val client = HttpClient {
        expectSuccess = true
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }
    /**
     * The base URL ends in a slash so Ktorfit resolves the relative endpoint paths under it.
     */
    private val ktorfit = Ktorfit.Builder().baseUrl(backendSetting("NEURO_PARSE_URL", "http://127.0.0.1:1337/parse/"))
        .httpClient(client).build()

    /** The settings the token store reads and writes: only the session token is used. */
    private val settings = MutableStateFlow<AppSettings?>(AppSettings())
    /**
     * A dynamic proxy implements only the two AppSettingsRepo methods the token store is expected
     * to call. Any other method throws with its name, so a new dependency shows up as a failure.
     * setSessionToken copies the current settings with the new token. The !! holds because the
     * flow starts non-null and is only ever replaced by such copies.
     */
    private val tokens = ParseSessionTokenStorage(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppSettingsRepo::class.java)) { _, m, a ->
        when (m.name) {
            "getAppSettings" -> settings
            "setSessionToken" -> settings.update { it!!.copy(sessionToken = a[0] as String?) }
            else -> error(m.name)
        }
    } as AppSettingsRepo, Dispatchers.IO)
    /**
     * Both take the same token store. The Unauthorized case below relies on this: the token set
     * through use() is the one the query fails with and the one that gets cleared.
     */
    private val auth = ParseAuthorization(ktorfit.createAuthorizationApi(), tokens)
    private val query = ParseQuery(ktorfit.createQueryApi(), tokens)

    /**
     * Unwraps a Success, or fails the test with the Error's entity in the message.
     */
    private fun <T> Result<T>.ok(): T = (this as? Result.Success)?.value ?: error("got ${(this as Result.Error).error}")
    /**
     * Casts without checking, so a Success here throws ClassCastException and fails the test.
     */
    private fun Result<*>.error() = (this as Result.Error).error
    /**
     * Reads a field as its primitive text. A missing field throws through !!, and a number comes
     * back as its text, e.g. likes_count 2 reads as "2".
     */
    private fun JsonObject.str(name: String) = this[name]!!.jsonPrimitive.content

    /** Stores the token and waits until the token store has mirrored it. */
    private suspend fun use(token: String) { tokens.setToken(token); while (tokens.getToken() != token) delay(10) }
    /**
     * Logs in as a guest and stores the returned token through use(), so every later call runs
     * under that session.
     */
    private suspend fun guest() = use(auth.logInGuest().ok().sessionToken)

    @Test
    fun whereOrderLimitSkipAndIncludeReachTheBackend() = runBlocking {
        guest()
        // the seed's two firmware rows of 263, "1.4" before "1.05" as text
        suspend fun versions(where: ParseFilterFields?, skip: Int?) = query.getAll<JsonObject>(
            ParseClass.DEVICE_FIRMWARE, "version", true, where, 1, skip
        ).ok().map { it.str("version") }
        // Rows are ordered on the version string, limit is 1 (the fifth argument) and skip picks
        // the row. Getting a different row for skip 0 and skip 1 shows that both order and skip
        // were sent.
        assertEquals(listOf("1.4"), versions(null, 0))
        assertEquals(listOf("1.05"), versions(null, 1))
        // No row has DEVICE_ID 164. An empty list therefore shows the where clause reached the
        // backend, since dropping it would return rows.
        assertEquals(emptyList(), versions(ParseFilterFields().addSingleField(ParseField.DEVICE_ID, 164), null))
        // include makes the backend embed the pointed USER_INFO_OBJECT, so its username is read as
        // a nested JSON object. single() also asserts that exactly one factory preset matches.
        val preset = query.getAll<JsonObject>(ParseClass.PRESET_PUBLISHED, include = ParseClass.USER_INFO_OBJECT,
            filteringFields = ParseFilterFields().addSingleField(ParseField.FACTORY, true)).ok().single()
        assertEquals("standin_artist", preset[ParseField.USER_INFO_OBJECT.fieldName]!!.jsonObject.str("username"))
    }

    @Test
    fun backendErrorCodesMapToErrorEntities() = runBlocking {
        guest()
        // A get by an objectId that doesn't exist maps to Network.NotFound. A wrong password maps
        // to Login.InvalidCredentials.
        assertEquals(ErrorEntity.Network.NotFound, query.get<JsonObject>(ParseClass.PRODUCT_INFO, "missing00").error())
        assertEquals(ErrorEntity.Login.InvalidCredentials, auth.login(ParseLoginCredentials("standin_artist", "wrong")).error())
        // The random eight-character suffix keeps the new name and email unused across runs. Each
        // of the next two sign-ups then fails on only the one field that is taken: first the
        // username, then the email.
        val name = "u" + UUID.randomUUID().toString().take(8)
        assertEquals(ErrorEntity.CreateAccount.UserNameIsAlreadyUsed,
            auth.signUp(ParseRegistrationCredentials("standin_artist", "pw", "$name@example.invalid")).error())
        assertEquals(ErrorEntity.CreateAccount.EmailIsAlreadyUsed,
            auth.signUp(ParseRegistrationCredentials(name, "pw", "artist@example.invalid")).error())
        // With an unknown session token, the query is refused as Unauthorized. The token store
        // then clears the stored token, which the null check on settings shows.
        use("r:no-such-session")
        assertEquals(ErrorEntity.Network.Unauthorized, query.get<JsonObject>(ParseClass.PRODUCT_INFO, "missing00").error())
        assertNull(settings.value!!.sessionToken)
    }

    @Test
    fun batchBodyUpdatesTheObjects() = runBlocking {
        guest()
        // Creates a COMMENT with likes_count 1 and keeps its objectId. A batch of one PUT that
        // increments LIKES_COUNT follows, so reading back "2" (1 + 1) shows the batch body was
        // applied.
        val id = query.add(parseClass = ParseClass.COMMENT, newObject = JsonObject(mapOf("likes_count" to Json.parseToJsonElement("1"))))
            .ok().objectId
        query.sendBatch(ParseBatch(persistentListOf(
            ParseBatchRequest(ParseMethod.PUT, ParseClass.COMMENT, id, ParseBatchRequest.increment(ParseField.LIKES_COUNT))
        ))).ok()
        assertEquals("2", query.get<JsonObject>(ParseClass.COMMENT, id).ok().str("likes_count"))
    }
}
