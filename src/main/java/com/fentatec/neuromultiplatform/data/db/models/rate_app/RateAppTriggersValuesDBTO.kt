/*
 * Holds six integer counters, all starting at zero, as an embedded Realm object, so it is stored
 * only inside a parent Realm object, never on its own.
 */
package com.fentatec.neuromultiplatform.data.db.models.rate_app

import io.realm.kotlin.types.EmbeddedRealmObject

class RateAppTriggersValuesDBTO : EmbeddedRealmObject {
    var presetsPublished: Int = 0
    var likes: Int = 0
    var followings: Int = 0
    var burns: Int = 0
    var packsShared: Int = 0
    var scPlays: Int = 0

    /**
     * Prints every counter by name, so a log line shows all six values at once.
     */
    override fun toString(): String =
        "RateAppTriggersValuesDBTO(presetsPublished=$presetsPublished, likes=$likes, " +
            "followings=$followings, burns=$burns, packsShared=$packsShared, scPlays=$scPlays)"
}
