/*
 * Orders users from most to fewest analyticsOverview likes, because b's count is compared before
 * a's.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.domain.entities.community.User

class LikeCountComparator : Comparator<User> {

    override fun compare(a: User, b: User): Int {
        return compareValues(
            b.analyticsOverview.likeCount,
            a.analyticsOverview.likeCount
        )
    }
}
