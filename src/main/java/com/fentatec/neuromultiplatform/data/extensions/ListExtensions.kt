/*
 * Returns a copy of list with one index replaced; an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.fentatec.neuromultiplatform.data.extensions

fun <T> updateItem(list: List<T>, index: Int, item: T): List<T> =
    list.toMutableList().also { it[index] = item }
