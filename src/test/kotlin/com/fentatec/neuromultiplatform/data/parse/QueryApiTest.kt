package com.fentatec.neuromultiplatform.data.parse

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatchRequest
import com.fentatec.neuromultiplatform.data.parse.batch.ParseMethod
import com.fentatec.neuromultiplatform.data.parse.endpoint.createQueryApi
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseError
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.typeInfo
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals

/** Runs against the backend stand-in (stubs/backend), at NEURO_PARSE_URL or its loopback default. */
class QueryApiTest {
    private val url = backendSetting("NEURO_PARSE_URL", "http://127.0.0.1:1337/parse/")
    private val client = HttpClient {
        expectSuccess = true
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }
    private val api = Ktorfit.Builder().baseUrl(url).httpClient(client).build().createQueryApi()

    private fun field(body: String, name: String) = Json.parseToJsonElement(body).jsonObject[name]!!.jsonPrimitive.content

    /** A fresh guest session: (objectId, sessionToken). */
    private suspend fun guest(): Pair<String, String> = client.post(url + "users") {
        header("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID")
        header("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY")
        header("Content-Type", "application/json")
        setBody("""{"authData":{"anonymous":{"id":"${UUID.randomUUID()}"}}}""")
    }.bodyAsText().let { field(it, "objectId") to field(it, "sessionToken") }

    private fun ids(body: String) = Json.parseToJsonElement(body).jsonObject["results"]!!.jsonArray
        .map { it.jsonObject["productID"]!!.jsonPrimitive.int }

    private suspend fun errorOf(call: suspend () -> Unit): ErrorEntity = try {
        call(); error("no error")
    } catch (e: ResponseException) {
        (e.response.call.bodyNullable(typeInfo<ParseError>()) as ParseError).mapToErrorEntity()
    }

    @Test
    fun whereOrderLimitSkipAndKeysReachTheBackend() = runBlocking {
        val token = guest().second
        val where = ParseFilterFields().addSingleField(ParseField.PRODUCT_ID, 263).toString()
        assertEquals(listOf(263), ids(api.getAll(token, "productInfo", where, null, null, null, null, "productID")))
        assertEquals(listOf(164), ids(api.getAll(token, "productInfo", null, null, "-productID", 1, 1, "productID")))
        assertEquals(listOf(263), ids(api.getAll(token, "productInfo", null, null, "-productID", 1, 0, "productID")))
    }

    @Test
    fun backendErrorCodesMapToErrorEntities() = runBlocking {
        val (id, token) = guest()
        assertEquals(ErrorEntity.Network.NotFound, errorOf { api.get(token, "productInfo", "missing00") })
        assertEquals(
            ErrorEntity.CreateAccount.UserNameIsAlreadyUsed,
            errorOf { api.updateUser(token, id, """{"username":"standin_artist"}""") }
        )
        assertEquals(ErrorEntity.Login.InvalidCredentials, ParseError(101, "Invalid username/password.").mapToErrorEntity())
    }

    @Test
    fun batchBodyUpdatesTheObjects() = runBlocking {
        val token = guest().second
        val id = api.add(token, "comment", """{"text":"t","likes_count":1}""").objectId
        api.sendBatch(
            ParseBatch(persistentListOf(
                ParseBatchRequest(ParseMethod.PUT, ParseClass.COMMENT, id, ParseBatchRequest.increment(ParseField.LIKES_COUNT))
            )).toParse()
        )
        assertEquals("2", field(api.get(token, "comment", id), "likes_count"))
    }
}
