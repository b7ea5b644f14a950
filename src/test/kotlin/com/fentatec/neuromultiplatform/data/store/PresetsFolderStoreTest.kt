/*
 * Checks that PresetsFolderStore writes folders through to Realm and merges remote folders by
 * timestamp. The store gets an in-memory remote storage built on the remote map and the updated
 * list, a real Realm local storage in a temporary directory, and a profile storage holding one
 * user. Each test first runs one sync pass over "root" so the store reaches WAITING. It then
 * creates folders and edits their remote copies. Finally it builds a new store over the same Realm
 * and remote data to see what was read or pushed.
 */
package com.fentatec.neuromultiplatform.data.store

import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolder
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolderResponse
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorageImpl
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.store.preset_folder.CommonPresetsFolder
import com.fentatec.neuromultiplatform.data.store.preset_folder.PresetsFolderKey
import com.fentatec.neuromultiplatform.data.store.preset_folder.PresetsFolderStore
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import com.fentatec.neuromultiplatform.domain.entities.community.AnalyticsOverview
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.community.UserInfo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

// Realm-backed: runs where Realm's native library loads (Linux x86-64).
class PresetsFolderStoreTest {
    /**
     * Kotlin runs init blocks and property initializers in source order. This block therefore sets
     * a fresh temporary directory for each test instance before the local storage field below is
     * built.
     */
    init {
        System.setProperty("NEURO_REALM_DIR", Files.createTempDirectory("realm").toString())
    }

    /**
     * A signed-in user with fixed user and info ids. profile exposes it as the current user and
     * replaces or clears it on save and clear.
     */
    private val user = MutableStateFlow<User?>(
        User(
            "u1", null, null, "user", "u@x", CommunityImage.UrlAvatar(null), null,
            UserInfo("i1", persistentListOf(), null, null, null, null, null, null, null, null, false, false),
            AnalyticsOverview(0, 0, 0, 0), 0, persistentListOf(), persistentListOf(), persistentListOf(), false, 0, 0, 0
        )
    )
    private val profile = object : ProfileLocalStorage {
        override val currentUser = user
        override suspend fun saveUserData(user: User) { this@PresetsFolderStoreTest.user.value = user }
        override suspend fun clear() { user.value = null }
    }
    /**
     * Answers every call with Unit.
     */
    private val profileRemote = Proxy.newProxyInstance(
        ProfileRemoteStorage::class.java.classLoader, arrayOf(ProfileRemoteStorage::class.java)
    ) { _, _, _ -> Unit } as ProfileRemoteStorage

    // The backend's folders, by local id; updates are kept by objectId.
    private val remote = mutableMapOf<String, ParseFolderResponse>()
    /**
     * Records each folder sent to update, in order, so a test can tell which local folders were
     * pushed.
     */
    private val updated = mutableListOf<ParseFolder>()
    /**
     * getFolderByLocalId yields zero or one folder, and getFoldersByParentId filters every remote
     * folder by parent. create echoes the folder with objectId "obj-" plus its local id and stores
     * it under that local id; this is the remoteId the first test reads back. update and delete
     * just echo the id.
     */
    private val remoteStorage = object : PresetsFolderRemoteStorage {
        override suspend fun getFolderByLocalId(folderId: String) =
            Result.Success(listOfNotNull(remote[folderId]).toImmutableList())
        override suspend fun getFoldersByParentId(parentId: String): Result<ImmutableList<ParseFolderResponse>> =
            Result.Success(remote.values.filter { it.parentID == parentId }.toImmutableList())
        override suspend fun create(folder: ParseFolder) = Result.Success(
            ParseFolderResponse("obj-${folder.localId}", folder.localId, folder.name, folder.parentID, "", folder.updatedTimestamp)
        ).also { remote[folder.localId] = it.value!! }
        override suspend fun update(folder: ParseFolder, objectId: String) = Result.Success(objectId).also { updated += folder }
        override suspend fun delete(objectId: String) = Result.Success(objectId)
    }
    private val local = PresetsFolderLocalStorageImpl()

    /**
     * Each call builds a new store over the same local storage and remote map, so a second store
     * sees what the first one wrote.
     */
    private fun newStore() = PresetsFolderStore(remoteStorage, local, profile, profileRemote, Dispatchers.IO).store

    /**
     * The remote id "obj-" + id matches what create returns, and the parent "root" puts the folder
     * inside syncRoot's pass.
     */
    private fun folder(id: String, name: String, timestamp: Long) =
        CommonPresetsFolder(id, "obj-$id", name, "root", timestamp, 0, "", false)

    // Runs one validation pass over the "root" folders, as a list reader does.
    private fun syncRoot(store: com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorage<*, *, *, *, *>) = runBlocking {
        // The cast fixes the key type so readList can take a PresetsFolderKey.
        @Suppress("UNCHECKED_CAST")
        val typed = store as com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorage<PresetsFolderKey, *, *, *, *>
        // Reading the root list starts the store's validation. The collector runs in its own
        // coroutine so the test can wait on the state meanwhile and cancel the reader once it is
        // reached.
        val reader = launch { typed.readList(PresetsFolderKey.Read.ByParentId("root")).collect {} }
        withTimeout(10_000) { typed.synchronizedState.first { it == SynchronizedState.WAITING } }
        reader.cancel()
    }

    @Test
    fun `a folder created through the store is read back from Realm by a new store`() = runBlocking {
        val store = newStore()
        syncRoot(store)
        store.create(folder("f1", "Drums", 10))

        // refresh = false reads without asking the backend, so the name and remote id come from
        // Realm as the first store wrote them.
        val read = newStore().read(PresetsFolderKey.Read.ByFolderId("f1"), refresh = false).first()
        assertEquals("Drums", read?.name)
        assertEquals("obj-f1", read?.remoteId)
    }

    @Test
    fun `a newer remote folder replaces the local one and an older one does not`() = runBlocking {
        val store = newStore()
        syncRoot(store)
        store.create(folder("new", "local new", 10))
        store.create(folder("old", "local old", 10))
        // The remote copies are edited directly: new gets a later timestamp (20 > 10), and old an
        // earlier one (5 < 10).
        remote["new"] = remote.getValue("new").copy(name = "remote new", updatedTimestamp = 20)
        remote["old"] = remote.getValue("old").copy(name = "remote old", updatedTimestamp = 5)

        // A new store's pass over root compares each remote folder with its local one.
        syncRoot(newStore())

        // new takes the remote name since 20 > 10. old keeps its local name and, being newer than
        // the remote copy, is the only folder sent to update.
        assertEquals("remote new", local.getFolder("new").first()?.name)
        assertEquals("local old", local.getFolder("old").first()?.name)
        assertEquals(listOf("local old"), updated.map { it.name })
    }
}
