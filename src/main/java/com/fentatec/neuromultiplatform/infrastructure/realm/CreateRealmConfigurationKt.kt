/*
 * Builds and opens Realm databases. createRealmConfiguration fixes the schema version and the
 * directory from realmDirectoryPath, and wraps the caller's migration so that it runs only for
 * stored files above OLD_SCHEMA_VERSION. openRealmSafely opens such a configuration and retries
 * once after deleting a file in an unsupported format.
 */
package com.fentatec.neuromultiplatform.infrastructure.realm

import io.realm.kotlin.InitialDataCallback
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.migration.AutomaticSchemaMigration
import io.realm.kotlin.migration.RealmMigration
import io.realm.kotlin.types.TypedRealmObject
import kotlin.reflect.KClass

/**
 * Stored in each file; opening a file with a lower stored version runs the migration wrapper
 * below.
 */
private const val SCHEMA_VERSION = 48L
private const val OLD_SCHEMA_VERSION = 41L

fun openRealmSafely(configuration: RealmConfiguration): Realm =
    try {
        Realm.open(configuration)
    } catch (error: IllegalStateException) {
        if (error.message?.contains("RLM_ERR_UNSUPPORTED_FILE_FORMAT_VERSION") == true) {
            // Deletes the whole file, so all stored data is lost; if the second open also fails,
            // that error propagates to the caller.
            Realm.deleteRealm(configuration)
            Realm.open(configuration)
        } else {
            throw error
        }
    }

fun createRealmConfiguration(
    name: String,
    schema: Set<KClass<out TypedRealmObject>>,
    migration: RealmMigration =
        AutomaticSchemaMigration {
        },
    initialDataCallback: InitialDataCallback = InitialDataCallback { },
): RealmConfiguration {
    // Only delegates to the given migration for realms newer than the old schema version
    val fallbackMigration =
        AutomaticSchemaMigration { migrationContext ->
            val currentVersion = migrationContext.oldRealm.schemaVersion()

            // A migration that is not an AutomaticSchemaMigration is never invoked. For a file
            // stored at version 30, the wrapper does nothing and only Realm's automatic schema
            // update applies.
            if (currentVersion > OLD_SCHEMA_VERSION && migration is AutomaticSchemaMigration) {
                migration.migrate(migrationContext)
            }
        }

    return RealmConfiguration
        .Builder(schema)
        .initialData(initialDataCallback)
        .directory(realmDirectoryPath())
        .name(name)
        .schemaVersion(SCHEMA_VERSION)
        .migration(fallbackMigration)
        .build()
}
