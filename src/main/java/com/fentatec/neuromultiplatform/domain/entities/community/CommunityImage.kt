/*
 * An image comes either as a URL, which may be null, or as raw bytes held in an immutable list.
 */
package com.fentatec.neuromultiplatform.domain.entities.community

import kotlinx.collections.immutable.ImmutableList

sealed class CommunityImage {
    data class UrlAvatar(val url: String?) : CommunityImage()
    data class ByteAvatar(val byteList: ImmutableList<Byte>) : CommunityImage()
}
