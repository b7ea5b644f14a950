/*
 * Realm-stored record pairing an id with nested rate-app trigger values and result info, each
 * nullable until set.
 */
package com.fentatec.neuromultiplatform.data.db.models.rate_app

import io.realm.kotlin.types.RealmObject

class RateAppInfoDBTO: RealmObject {
    var id: String? = null
    var rateAppTriggersValues: RateAppTriggersValuesDBTO? = null
    var rateAppResultInfo: RateAppResultInfoDBTO? = null
}
