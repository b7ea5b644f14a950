/*
 * Reads and writes pack records in the PACKS class through one shared ParseQuery, and converts
 * responses to domain Pack entities with toEntity. Each write builds a ParseFilterFields value
 * listing the fields to change, sends it in one update call, and folds the outcome into a Result.
 * Adding a preset sends add operations for single values. Removing one rewrites whole arrays
 * computed from the pack passed in, so that pack must reflect the stored state. Creating a pack
 * runs several calls in order: add the record, attach the small and then the large default cover,
 * and read the record back.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pack

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePack
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePackResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUpdatingField
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.longToIsoString
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.result.fold
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.datetime.Clock

class PacksRemoteStorageImpl(private val parseQuery: ParseQuery) : PacksRemoteStorage {

    /**
     * Fetches the whole class in pages of 1000 records and filters locally. With
     * includeUnpublished false, a pack whose isPublished is false is dropped; with true, every
     * pack is kept in the order getAll returns.
     */
    override suspend fun getAllPacks(includeUnpublished: Boolean): Result<ImmutableList<Pack>> {
        return parseQuery
            .getAll<ParsePackResponse>(parseClass = ParseClass.PACKS, pageSize = 1000)
            .fold(
                { packs ->
                    val filteredPacks = packs
                        .map { it.toEntity() }
                        .filter { includeUnpublished || it.isPublished }
                        .toImmutableList()
                    Result.Success(filteredPacks)
                },
                { error -> Result.Error(error) }
            )
    }

    /**
     * Loads one record by object id and maps it to a Pack; a failed lookup comes back as the Error
     * from get.
     */
    override suspend fun getPackById(packId: String): Result<Pack> {
        return parseQuery
            .get<ParsePackResponse>(parseClass = ParseClass.PACKS, objectId = packId)
            .fold(
                { Result.Success(it.toEntity()) },
                { Result.Error(it) }
            )
    }

    override suspend fun addPresetToPack(
        pack: Pack,
        presetId: String,
        creatorId: String,
        productId: Int
    ): Result<Unit> {
        // Each field gets its own add operation holding a one-element list; the Int product id
        // goes through the AddInt variant.
        val packUpdatingFilter = ParseFilterFields()
            .addSingleUpdateField(ParseUpdatingField.Add(ParseField.PRESETS, persistentListOf(presetId)))
            .addSingleUpdateField(ParseUpdatingField.Add(ParseField.CREATORS, persistentListOf(creatorId)))
            .addSingleUpdateField(ParseUpdatingField.AddInt(ParseField.PEDALS, persistentListOf(productId)))

        return parseQuery
            .update(ParseClass.PACKS, pack.id, packUpdatingFilter)
            .fold(
                { Result.Success(Unit) },
                { error -> Result.Error(error) }
            )
    }

    override suspend fun removePresetFromPack(
        pack: Pack,
        presetId: String,
        creatorId: String,
        productId: Int
    ): Result<Unit> {
        // The new lists come from the local pack. PersistentList.remove drops only the first equal
        // element, so presets [a, b, a] with presetId a become [b, a], and an absent id leaves a
        // list unchanged.
        val presets = pack.presets.toPersistentList().remove(presetId)
        val pedals = pack.pedals.toPersistentList().remove(productId)
        val creators = pack.creators.toPersistentList().remove(creatorId)

        // Empty lists are sent in their string form
        val packUpdatingFilter = ParseFilterFields()
            .addSingleField(ParseField.PRESETS, if (presets.isEmpty()) presets.toString() else presets)
            .addSingleField(ParseField.PEDALS, if (pedals.isEmpty()) pedals.toString() else pedals)
            .addSingleField(ParseField.CREATORS, if (creators.isEmpty()) creators.toString() else creators)
            .setIsSingleArray()

        // The computed arrays replace the stored ones in a single update call.
        return parseQuery
            .update(ParseClass.PACKS, pack.id, packUpdatingFilter)
            .fold(
                { Result.Success(Unit) },
                { error -> Result.Error(error) }
            )
    }

    /**
     * Returns the pack as read back from the server after all three writes.
     */
    override suspend fun createPack(pack: ParsePack): Result<Pack> {
        // Any failing step returns at once with its error converted by toError, and the earlier
        // steps stay applied. For example, if the small cover update fails, the new record remains
        // on the server without covers.
        val createPackResponse = parseQuery
            .add(parseClass = ParseClass.PACKS, newObject = pack)
            .fold({ it }, { return Result.Error(it.toError()) })

        // Assign the default cover images to the new pack
        val updateSmallCoverResponse = parseQuery
            .update(
                ParseClass.PACKS,
                createPackResponse.objectId,
                ParseFilterFields()
                    .addSingleUpdateField(
                        ParseUpdatingField.AddFile(
                            ParseField.COVER_SMALL,
                            "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid%401x.png",
                            "40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid@1x.png"
                        )
                    )
            )
            .fold({ it }, { return Result.Error(it.toError()) })

        // The large cover goes on in a separate update after the small one. Its folded value is
        // discarded; only the error branch matters, and it returns early.
        parseQuery
            .update(
                ParseClass.PACKS,
                createPackResponse.objectId,
                ParseFilterFields()
                    .addSingleUpdateField(
                        ParseUpdatingField.AddFile(
                            ParseField.COVER_LARGE,
                            "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/384f950b339ce5ea8b5877be12aa9215_img_pack_essential_artifakt%404x.jpg",
                            "a6a626122ddafead1f9c540fc1957bd4_img_store_cover_uwbass_1.jpg"
                        )
                    )
            )
            .fold(
                { Result.Success(createPackResponse.objectId) },
                { return Result.Error(it.toError()) }
            )

        // The Pack is built from stored data via getPackById rather than from the input ParsePack.
        return getPackById(createPackResponse.objectId)
    }

    /**
     * A failure is converted with toError before it is returned.
     */
    override suspend fun deletePack(id: String): Result<Unit> {
        return parseQuery
            .delete(ParseClass.PACKS, id)
            .fold(
                { Result.Success(Unit) },
                { Result.Error(it.toError()) }
            )
    }

    override suspend fun publishPack(id: String, publish: Boolean): Result<Unit> {
        // The timestamp is the current system time in epoch milliseconds, turned into an ISO
        // string by longToIsoString.
        val newDate = Clock.System.now().toEpochMilliseconds().longToIsoString()
        val pack = ParseFilterFields()
            .addSingleField(ParseField.IS_PUBLISHED, publish)
            .apply {
                // Unpublishing writes only IS_PUBLISHED as false and leaves PUBLISH_DATE as
                // stored, while each publish sets a fresh date.
                if (publish) addSingleUpdateField(
                    ParseUpdatingField.SetDate(
                        ParseField.PUBLISH_DATE,
                        newDate
                    )
                )
            }

        return parseQuery
            .update(ParseClass.PACKS, id, pack)
            .fold(
                { Result.Success(Unit) },
                { Result.Error(it.toError()) }
            )
    }

    override suspend fun updatePack(pack: Pack): Result<Unit> {
        val presetIds = pack.presets.toPersistentList()
        val pedalIds = pack.pedals.toPersistentList()
        val creatorIds = pack.creators.toPersistentList()
        val videoIds = pack.video.toPersistentList()

        // Each real newline in the description becomes the two characters backslash and n, so
        // "a\nb" is sent as "a\\nb". A null share link or video description is sent as an empty
        // string.
        val updatedFields = ParseFilterFields()
            .addSingleField(ParseField.NAME, pack.name)
            .addSingleField(
                ParseField.DESCRIPTION,
                pack.description.replace("\n", "\\n")
            )
            .addSingleField(ParseField.IS_PUBLISHED, pack.isPublished)
            .addSingleField(ParseField.SHARE_LINK, pack.shareLink  ?: "")
            .addSingleField(ParseField.VIDEO_DESCRIPTION, pack.videoDescription ?: "")
            .addSingleField(ParseField.ACCENT_COLOR, pack.accentColor)

        // Empty lists are sent too (a list renders as [] even when empty), so an emptied list is
        // cleared on the server.
        updatedFields.addSingleField(ParseField.PRESETS, presetIds)
        updatedFields.addSingleField(ParseField.CREATORS, creatorIds)
        updatedFields.addSingleField(ParseField.PEDALS, pedalIds)
        updatedFields.addSingleField(ParseField.VIDEO, videoIds)

        // All fields travel in one update call, and a failure is returned as the update's error
        // without toError.
        return parseQuery
            .update(ParseClass.PACKS, pack.id, updatedFields)
            .fold(
                { Result.Success(Unit) },
                { error -> Result.Error(error) }
            )
    }

}

/**
 * URL and stored file name pairs for the large and small default covers.
 */
private const val DEFAULT_COVER_LARGE_URL =
    "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/384f950b339ce5ea8b5877be12aa9215_img_pack_essential_artifakt%404x.jpg"
private const val DEFAULT_COVER_LARGE_NAME = "a6a626122ddafead1f9c540fc1957bd4_img_store_cover_uwbass_1.jpg"
private const val DEFAULT_COVER_SMALL_URL =
    "https://parse-server.example/parse/files/YOUR_PARSE_APP_ID/40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid%401x.png"
private const val DEFAULT_COVER_SMALL_NAME = "40304b690457717d5a09b63474c13c9d_ic_artifakt_pack_cover_grid@1x.png"
