/*
 * Embedded Realm object that keeps an image as a list of bytes inside its owning record.
 */
package com.fentatec.neuromultiplatform.data.db.models

import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmList

class UserAvatarDBTO : EmbeddedRealmObject {
    var image: RealmList<Byte> = realmListOf()
}
