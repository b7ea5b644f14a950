/*
 * Stores a rate-app result string and the last rating time in milliseconds as a Realm embedded
 * object, kept inside a parent object.
 */
package com.fentatec.neuromultiplatform.data.db.models.rate_app

import io.realm.kotlin.types.EmbeddedRealmObject

public class RateAppResultInfoDBTO : EmbeddedRealmObject {
    var rateAppResult: String = String()
    var lastRateAppTimestampInMs: Long = 0L

    override fun toString(): String {
        return "RateAppResultInfoDBTO(rateAppResult='$rateAppResult', lastRateAppTimestampInMs=$lastRateAppTimestampInMs)"
    }
}
