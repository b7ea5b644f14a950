/*
 * An immutable value holding a pack creator's id, image and display name.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage

data class PackCreator(val id: String, val creatorImage: CommunityImage, val creatorName: String)
