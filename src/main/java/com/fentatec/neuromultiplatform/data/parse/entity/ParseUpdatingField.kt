/*
 * Builds JSON fragments for Parse update operations, with one nested subclass per kind. Each
 * toString writes a quoted field key followed by an object, without outer braces, so several
 * fragments can be joined into one body. Most kinds use the shared op-and-value form, while
 * AddPointer, AddFile and SetDate write a typed object instead.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.toNode

/**
 * The private constructor means only the classes nested here can extend it.
 */
abstract class ParseUpdatingField private constructor(
    val field: ParseField,
    val operatorName: String,
    val valueName: String,
    val updateValue: Any
) {

    /**
     * The result is the field's string form in quotes, a colon, then
     * {"__op":operatorName,"valueName":…}, where the value text comes from toNode.
     */
    override fun toString(): String {
        val op = "\"__op\":\"$operatorName\","
        val value = "\"$valueName\":" + updateValue.toNode()
        return "\"" + nodes + "{" + op+value + "}"
    }

    /**
     * Declared below toString but set during construction, so it is ready whenever toString runs.
     */
    val nodes = "" +
            "$field" +
            "\":"

    /**
     * The amount is 1 when increasing and -1 otherwise, so each update moves the counter by
     * exactly one.
     */
    class Increment(field: ParseField, isIncrease: Boolean) : ParseUpdatingField(
        field,
        operatorName = "Increment",
        valueName = "amount",
        updateValue = if (isIncrease) 1 else -1
    )

    class Remove(field: ParseField, value: List<String>) : ParseUpdatingField(
        field,
        operatorName = "Remove",
        valueName = "objects",
        value
    )

    class Add(field: ParseField, value: List<String>) : ParseUpdatingField(
        field,
        operatorName = "Add",
        valueName = "objects",
        value
    )

    class AddInt(field: ParseField, value: List<Int>) : ParseUpdatingField(
        field,
        operatorName = "Add",
        valueName = "objects",
        value
    )

    class AddUnique(field: ParseField, value: List<String>) : ParseUpdatingField(
        field,
        operatorName = "AddUnique",
        valueName = "objects",
        value
    )

    /**
     * The output carries only the pointer type, class name and object id, and operatorName and
     * valueName are not written.
     */
    class AddPointer(field: ParseField, private val className: String, objectId: String) : ParseUpdatingField(
        field,
        operatorName = "AddRelation",
        valueName = "objects",
        updateValue = objectId
    ) {
        override fun toString(): String {
            val type = "\"__type\":\"Pointer\""
            val className = "\"className\":\"${this.className}\""
            val objects = "\"objectId\":\"${updateValue}\""
            val value = "${type},${className},${objects}"
            return "\"" + nodes + "{" + value + "}"
        }
    }

    /**
     * Like AddPointer, this writes a typed File object, and the url is kept as updateValue.
     */
    class AddFile(field: ParseField, url: String, private val name: String) : ParseUpdatingField(
        field,
        operatorName = "AddFile",
        valueName = "objects",
        updateValue = url
    ) {
        override fun toString(): String {
            val type = "\"__type\":\"File\""
            val fileName = "\"name\":\"${name}\""
            val url = "\"url\":\"${updateValue}\""
            val value = "${type},${fileName},${url}"
            return "\"" + nodes + "{" + value + "}"
        }
    }

    class SetDate(field: ParseField, private val iso: String) : ParseUpdatingField(
        field,
        operatorName = "SetDate",
        valueName = "objects",
        updateValue = iso
    ) {
        override fun toString(): String {
            val type = "\"__type\":\"Date\""
            val isoPart = "\"iso\":\"${iso}\""
            val value = "${type},${isoPart}"
            return "\"" + nodes + "{" + value + "}"
        }
    }
}
