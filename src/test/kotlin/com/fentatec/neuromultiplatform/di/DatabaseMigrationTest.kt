/*
 * Checks that the preset migration clears cab-sim and input level in a file written at an older
 * schema version. The test writes a preset straight through Realm at schema 45 into a temporary
 * directory and closes it. It then reads that preset back through PresetLocalStorageImpl built
 * with presetLocalStorageMigration.
 */
package com.fentatec.neuromultiplatform.di

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.PedalInfoDBTO
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorageImpl
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

// Realm-backed: runs where Realm's native library loads (Linux x86-64).
class DatabaseMigrationTest {
    @Test
    fun presetMigrationResetsCabSimAndInputLevelOfAnOlderFile() {
        val dir = Files.createTempDirectory("realm").toString()
        // Set so the storage opened below looks in the same directory the older file is written
        // to.
        System.setProperty("NEURO_REALM_DIR", dir)
        // A file of schema version 45, as an earlier release left it.
        val old = RealmConfiguration.Builder(setOf(LibraryPresetDBTO::class, PedalInfoDBTO::class))
            .directory(dir).name("LibraryPreset").schemaVersion(45).build()
        Realm.open(old).apply {
            writeBlocking {
                copyToRealm(LibraryPresetDBTO().apply { id = "p1"; isCabSimEnabled = true; inputLevel = 0.5f })
            }
            // Closed so the file is released before the storage reopens it at its own schema
            // version with the migration.
            close()
        }
        val preset = runBlocking { PresetLocalStorageImpl(presetLocalStorageMigration).getPreset("p1").first() }!!
        assertEquals(false, preset.isCabSimEnabled)
        assertNull(preset.inputLevel)
    }
}
