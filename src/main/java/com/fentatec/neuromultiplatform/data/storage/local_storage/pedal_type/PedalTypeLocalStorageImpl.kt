/*
 * Stores pedal types and their per-product visibility settings in a local Realm database, and
 * exposes them as flows and simple lookups. When the database is first created, it is seeded from
 * bundled JSON resources and a default visibility list, and an init step adds the visibility
 * defaults again whenever that table is empty. A background collector copies the stored catalog
 * into an in-memory map keyed by product id, and that map backs the synchronous product-id
 * lookups. Writes go through Realm transactions and copy whole objects with UpdatePolicy.ALL, and
 * the update and delete methods report failures as Result errors instead of throwing.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type

import com.fentatec.neuro.multiplatform.MR
import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.data.db.models.PedalVisibilityConfigDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity as toPedalType
import com.fentatec.neuromultiplatform.data.db.models.toPedalVisibilityConfig
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig
import com.fentatec.neuromultiplatform.domain.entities.toDBTO
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.file.SharedFileReader
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.realm.openRealmSafely
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import io.realm.kotlin.InitialDataCallback
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.asFlow

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flattenConcat
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class PedalTypeLocalStorageImpl : PedalTypeLocalStorage {
    /**
     * Realm runs this callback only when the database file is first created, inside the creation
     * transaction, so later changes to the bundled resources never reach an existing database
     * through this path.
     */
    private val initialDataCallbackPedalType = InitialDataCallback {
        getListDefaultPedalType().forEach {
            copyToRealm(it, UpdatePolicy.ALL)
        }

        getDefaultVisibilityConfigs().forEach {
            copyToRealm(it, UpdatePolicy.ALL)
        }
    }

    private val configuration: RealmConfiguration =
        createRealmConfiguration(
            name = "PedalType",
            schema = setOf(
                PedalTypeDBTO::class,
                PedalVisibilityConfigDBTO::class,
            ),
            initialDataCallback = initialDataCallbackPedalType,
        )

    private val realm: Realm = openRealmSafely(configuration)
    /**
     * Starts empty, so product-id lookups return null until the collector started in init delivers
     * its first catalog snapshot.
     */
    private val pedalTypes = MutableStateFlow<Map<Int, PedalType>>(emptyMap())

    init {
        // Runs at the same time as the collector below, and neither coroutine waits for the other.
        CoroutineScope(Dispatchers.IO).launch {
            ensureDefaultPedalVisibilityConfigs()
        }
        // Keeps the in-memory lookup by product id in sync with the stored catalog
        CoroutineScope(Dispatchers.Default).launch {
            getLocalPedalCatalog()
                .onEach { pedalTypes.value = it }
                .collect()
        }
    }

    /**
     * Decodes each bundled JSON resource and pairs it with a fixed id, so seeding again writes the
     * same ids instead of adding new ones. A missing resource makes require throw
     * IllegalArgumentException, which aborts the seeding transaction.
     */
    private fun getListDefaultPedalType(): List<PedalTypeDBTO> {
        val sharedFileReader = SharedFileReader()
        return listOf(
            "ukKyCMQSxU" to sharedFileReader.readFileResourceAsText(MR.files.sa_164),
            "eedWZpeJD0" to sharedFileReader.readFileResourceAsText(MR.files.sa_240),
            "QOkzM5B0Q4" to sharedFileReader.readFileResourceAsText(MR.files.sa_241),
            "P543Y97Og4" to sharedFileReader.readFileResourceAsText(MR.files.sa_242),
            "3nQ8RGkq4a" to sharedFileReader.readFileResourceAsText(MR.files.sa_243),
            "b1x6GWrQZh" to sharedFileReader.readFileResourceAsText(MR.files.sa_244),
            "Ga8co1BgUX" to sharedFileReader.readFileResourceAsText(MR.files.sa_245),
            "Rie5cZS445" to sharedFileReader.readFileResourceAsText(MR.files.sa_246),
            "kG5n1UKbro" to sharedFileReader.readFileResourceAsText(MR.files.sa_247),
            "z4NywqFUr0" to sharedFileReader.readFileResourceAsText(MR.files.sa_248),
            "qbMDDhAHDk" to sharedFileReader.readFileResourceAsText(MR.files.sa_249),
            "9Pq7JWOOun" to sharedFileReader.readFileResourceAsText(MR.files.sa_250),
            "ByIkXY3TT7" to sharedFileReader.readFileResourceAsText(MR.files.sa_251),
            "WIM91sRZQe" to sharedFileReader.readFileResourceAsText(MR.files.sa_252),
            "xLvCWaRwyF" to sharedFileReader.readFileResourceAsText(MR.files.sa_260),
            "gFouuDJ1dH" to sharedFileReader.readFileResourceAsText(MR.files.sa_262),
            "8UgAHe0dJw" to sharedFileReader.readFileResourceAsText(MR.files.sa_263),
            "U2RUIZjpNX" to sharedFileReader.readFileResourceAsText(MR.files.sa_264),
            "hzvcU4Rdu8" to sharedFileReader.readFileResourceAsText(MR.files.sa_270),
            "M6zJnFFyWX" to sharedFileReader.readFileResourceAsText(MR.files.sa_280),
            "SZwKisCCgQ" to sharedFileReader.readFileResourceAsText(MR.files.sa_281)
        ).map { (id, json) ->
            require(json != null) {
                "Default json($id) is null"
            }
            // A malformed resource throws here and aborts the seeding transaction in the same way.
            val pedal = neuroDefaultJson.decodeFromString<PedalDto>(json)
            pedal.toPedalType(id = id).toDBTO()
        }
    }

    /**
     * Defaults for each listed product: visible, with no minimum app versions.
     */
    private fun getDefaultVisibilityConfigs(): ImmutableList<PedalVisibilityConfigDBTO> =
        DEFAULT_VISIBLE_PRODUCT_IDS
            .map { productId ->
                PedalVisibilityConfig(
                    productId = productId,
                    isVisible = true,
                ).toDBTO()
            }.toImmutableList()

    /**
     * Covers an existing database whose visibility table is empty, for example after clear(). Only
     * a count of exactly zero triggers seeding, so a partial set of configs is left as it is.
     */
    private suspend fun ensureDefaultPedalVisibilityConfigs() {
        realm.write {
            // TRUEPREDICATE matches every object, so this counts the whole table inside the same
            // transaction that inserts the defaults.
            val count = query(PedalVisibilityConfigDBTO::class, "TRUEPREDICATE")
                .count()
                .find()
            if (count == 0L) {
                getDefaultVisibilityConfigs().forEach {
                    copyToRealm(it, UpdatePolicy.ALL)
                }
            }
        }
    }

    /**
     * Emits the full list again on every change to any stored pedal type, starting with the
     * current contents.
     */
    override fun getPedalCatalog(): Flow<ImmutableList<PedalTypeDBTO>> =
        realm.query(PedalTypeDBTO::class, "TRUEPREDICATE").asFlow()
            .map { change -> change.list.toImmutableList() }

    /**
     * associateBy keeps the last entry when two pedal types share a product id.
     */
    override fun getLocalPedalCatalog(): Flow<Map<Int, PedalType>> =
        realm.query(PedalTypeDBTO::class, "TRUEPREDICATE").asFlow()
            .map { change ->
                change.list
                    .map { it.toPedalType() }
                    .associateBy { it.productId }
            }

    /**
     * Follows only the first match, and emptyFlow means nothing is emitted while no pedal type has
     * that id. flattenConcat collects each inner flow to completion before starting the next, so a
     * later query result is followed only after the current object's flow ends. For a deleted
     * object, obj is null.
     */
    override fun getPedalTypeById(pedalTypeId: String): Flow<PedalTypeDBTO?> =
        realm.query(
            clazz = PedalTypeDBTO::class,
            "id = \$0",
            pedalTypeId,
        )
            .asFlow()
            .map { change -> change.list.firstOrNull()?.asFlow() ?: emptyFlow() }
            .flattenConcat()
            .map { objectChange -> objectChange.obj }

    /**
     * Splits each query result into single emissions, one per matching object. Several pedals with
     * the same name therefore yield several values per change, and no match yields none.
     */
    override fun getPedalTypeByName(pedalName: String): Flow<PedalTypeDBTO?> =
        realm.query(
            clazz = PedalTypeDBTO::class,
            "name = \$0",
            pedalName,
        )
            .asFlow()
            .map { change -> change.list.toList().asFlow() }
            .flattenConcat()

    override fun getPedalVisibilityConfigs(): Flow<ImmutableList<PedalVisibilityConfig>> =
        realm.query(PedalVisibilityConfigDBTO::class, "TRUEPREDICATE").asFlow()
            .map { change ->
                change.list
                    .map { it.toPedalVisibilityConfig() }
                    .toImmutableList()
            }

    /**
     * writeBlocking holds the calling thread until the transaction commits. All configs are
     * written in one transaction, and stored configs that are not in the list are left untouched.
     */
    override suspend fun updatePedalVisibilityConfigs(configs: ImmutableList<PedalVisibilityConfig>) {
        realm.writeBlocking {
            configs.forEach {
                copyToRealm(it.toDBTO(), UpdatePolicy.ALL)
            }
        }
    }

    /**
     * Both product-id lookups read the in-memory map, so they see a write only after the catalog
     * flow has emitted again.
     */
    override fun getPedalJsonByProductId(productId: Int): String? =
        getPedalTypeByProductId(productId)?.json

    override fun getLocalPedalTypeByProductId(productId: Int): PedalType? =
        getPedalTypeByProductId(productId)

    /**
     * Returns the written object's id on success, and any exception from the transaction becomes
     * Result.Error.
     */
    override suspend fun update(pedalType: PedalTypeDBTO): Result<String> =
        try {
            realm.write {
                copyToRealm(pedalType, UpdatePolicy.ALL)
            }
            Result.Success(pedalType.id)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }

    /**
     * An empty list returns success without opening a transaction. Otherwise every item goes into
     * one transaction, so a failure leaves none of them written.
     */
    override suspend fun update(pedalTypeList: ImmutableList<PedalTypeDBTO>): Result<String> =
        if (pedalTypeList.isEmpty()) {
            Result.Success("Success")
        } else {
            try {
                realm.write {
                    pedalTypeList.forEach {
                        copyToRealm(it, UpdatePolicy.ALL)
                    }
                }
                Result.Success("Success")
            } catch (e: Exception) {
                Result.Error(e.toError())
            }
        }

    /**
     * Deleting an id that matches nothing still returns success with that id.
     */
    override suspend fun delete(pedalTypeId: String): Result<String> =
        try {
            realm.write {
                delete(query(PedalTypeDBTO::class, "id = \$0", pedalTypeId))
            }
            Result.Success(pedalTypeId)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }

    /**
     * Removes only pedal types, and the visibility configs stay.
     */
    override suspend fun deleteAll() {
        realm.write {
            delete(PedalTypeDBTO::class)
        }
    }

    override suspend fun clear() {
        realm.write {
            // Inside the write block, this call resolves to the transaction's own deleteAll, which
            // empties every type in the schema, visibility configs included. Those configs come
            // back only through ensureDefaultPedalVisibilityConfigs the next time this class is
            // constructed.
            deleteAll()
        }
    }

    private fun getPedalTypeByProductId(productId: Int): PedalType? =
        pedalTypes.value[productId]
}

/** The product ids of the bundled pedal types seeded above. */
private val DEFAULT_VISIBLE_PRODUCT_IDS =
    listOf(164, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 260, 262, 263, 264, 270, 280, 281)
