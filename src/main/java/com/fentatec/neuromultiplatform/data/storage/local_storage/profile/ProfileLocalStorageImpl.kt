/*
 * Caches user profiles in a Realm database named "Profile" and finds the current user by watching
 * the app settings. A change of settings switches the query to the new current user id. Saving
 * upserts the mapped DBTO, and clear empties the whole database.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.profile

import com.fentatec.neuromultiplatform.data.db.models.AnalyticsOverviewDBTO
import com.fentatec.neuromultiplatform.data.db.models.UserAvatarDBTO
import com.fentatec.neuromultiplatform.data.db.models.UserInfoDBTO
import com.fentatec.neuromultiplatform.data.db.models.UserProfileDBTO
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.realm.openRealmSafely
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.migration.AutomaticSchemaMigration
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * The current user is the stored profile whose id the app settings name as current.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class ProfileLocalStorageImpl(
    migration: AutomaticSchemaMigration,
    preferences: AppSettingsRepo,
) : ProfileLocalStorage {
    private val realm = openRealmSafely(
        createRealmConfiguration(
            name = "Profile",
            schema = setOf(UserProfileDBTO::class, UserInfoDBTO::class, AnalyticsOverviewDBTO::class, UserAvatarDBTO::class),
            migration = migration,
        )
    )

    /**
     * flatMapLatest cancels the query flow for the previous settings as soon as new settings
     * arrive, so only the latest current user id is observed. A missing row maps to null.
     */
    override val currentUser: Flow<User?> = preferences.appSettings.flatMapLatest { settings ->
        realm.query(UserProfileDBTO::class, "id = \$0", settings?.currentUserId).asFlow()
            .map { it.list.firstOrNull()?.toEntity() }
    }

    override suspend fun saveUserData(user: User) {
        // UpdatePolicy.ALL replaces any stored copy with the same primary key instead of failing.
        realm.write { copyToRealm(user.toDBTO(), UpdatePolicy.ALL) }
    }

    override suspend fun clear() = realm.write { deleteAll() }
}
