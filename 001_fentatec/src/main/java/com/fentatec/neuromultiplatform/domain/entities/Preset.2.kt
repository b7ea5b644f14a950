package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.common.timeAgo

/**
 * Builds "by <userName> <timeAgo text>" from the owner and createdAt.
 */
val Preset.ownerNameWithDate: String get() = "by ${owner.userName} ${timeAgo(createdAt)}"
