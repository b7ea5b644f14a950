/*
 * Builds a localized plural string description, passing the quantity both to choose the plural
 * form and as the format argument shown in the text.
 */
package com.fentatec.neuromultiplatform.common

import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.desc.PluralFormatted
import dev.icerock.moko.resources.desc.StringDesc

fun getPluralFormattedDesc(pluralsResource: PluralsResource, quantity: Int): StringDesc {
    return StringDesc.PluralFormatted(pluralsResource, quantity, quantity)
}
