/*
 * Ktorfit extension that creates QueryApi by passing a new _QueryApiImpl to create.
 */
package com.fentatec.neuromultiplatform.data.parse.endpoint

import de.jensklingenberg.ktorfit.Ktorfit

fun Ktorfit.createQueryApi(): QueryApi = this.create<QueryApi>(_QueryApiImpl())
