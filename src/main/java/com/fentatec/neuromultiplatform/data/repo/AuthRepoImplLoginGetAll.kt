/*
 * Loads one page of user deletion records from a Parse class through queryApi.getAll, turning each
 * optional argument into a query parameter, then decodes the multiple-result wrapper and returns
 * its results list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Null arguments pass on as null parameters. Keys are joined with commas, and sorting adds a
 * leading minus when descending: field createdAt with sortByDescending true gives order
 * -createdAt; pageSize and itemsCount map to limit and skip.
 */
private suspend fun ParseQuery.getAllUserDeletionRecords(
    sessionToken: String,
    parseClass: ParseClass,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<*>?,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?
): ImmutableList<ParseUserDeletionRecord> = json.decodeFromString(
    deserializer = ParseMultipleResult.serializer(ParseUserDeletionRecord.serializer()),
    string = queryApi.getAll(
        sessionToken = sessionToken,
        className = parseClass.className,
        keys = keys?.joinToString(separator = ","),
        where = filteringFields?.toString(),
        include = include?.className,
        order = fieldForSortName?.let { (if (sortByDescending) "-" else "") + it },
        limit = pageSize,
        skip = itemsCount
    )
).results.toImmutableList()
