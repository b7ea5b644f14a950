/*
 * Holds one drop-down entry's required text, with an optional icon, an optional image, a Float
 * list of band split frequencies and an Int list of band phase offsets, all null by default.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import kotlinx.collections.immutable.ImmutableList

data class DropDownItem(
    val text: String,
    val icon: DropDownIcon? = null,
    val image: DropDownImage? = null,
    val bandSplitFrequencies: ImmutableList<Float>? = null,
    val bandPhaseOffsets: ImmutableList<Int>? = null
)
