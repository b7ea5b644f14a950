/*
 * Stores four analytics counts as a Realm embedded object, persisted only inside a parent object.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.types.EmbeddedRealmObject

open class AnalyticsOverviewDBTO : EmbeddedRealmObject {
    /**
     * Each count defaults to zero until assigned.
     */
    var followerCount: Int = 0
    var commentCount: Int = 0
    var downloadCount: Int = 0
    var likeCount: Int = 0
}
