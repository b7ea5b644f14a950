/*
 * Builds a tree of filter nodes and renders it as a query string. addNode attaches a child node
 * and runs a builder block on that child, so nested calls in the block build deeper levels. The
 * helper methods wrap common shapes such as a field with one value, a date comparison, an IN list
 * or a case-insensitive regex. toString walks the tree recursively, and each node decides between
 * braces, brackets or plain concatenation from its children.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import com.fentatec.neuromultiplatform.data.parse.toNode
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * @param value Поле, по которому идет фильтрация
 */
class ParseFilterFields private constructor(var value: Any?) {
    private var parent: ParseFilterFields? = null
    private val children: MutableList<ParseFilterFields> = mutableListOf()

    private var isSingleArray: Boolean = false

    /**
     * Root node with a null value; toString wraps a root's children in braces.
     */
    constructor() : this(null)

    /**
     * Содержит ли данное поле ноды
     */
    fun isNotEmpty() = children.isNotEmpty()

    /**
     * Добавить ноду в дерево
     */
    internal fun addNode(node: Any?, nodeScope: ParseFilterFields.() -> Unit = {}): ParseFilterFields {
        // Runs the block with the new child as receiver but returns this, so chained calls add
        // siblings under the same parent.
        val tree = ParseFilterFields(node)
        children += tree
        tree.parent = this
        tree.nodeScope()
        return this
    }

    /**
     * Добавить простое значение
     */
    fun addSingleField(field: ParseField, value: Any) = addNode(field) {
        addNode(value)
    }

    /**
     * Добавить значение с разностью дат
     */
    fun addDateField(field: ParseField, compareField: ParseCompareField, date: String) = addNode(field) {
        addNode(buildJsonObject {
            putJsonObject(compareField.fieldName) {
                put("__type", "Date")
                put("iso", date)
            }
        })
    }

    /**
     * Добавить поле с действием (+1; -1; ...)
     */
    fun addSingleUpdateField(updatingField: ParseUpdatingField) = addNode(updatingField)


    /**
     * An OR node with two or more children renders as ":[{a},{b}]".
     */
    fun addFieldOr(nodeScope: ParseFilterFields.() -> Unit = {}) = addNode(ParseField.OR) { nodeScope() }
    fun addFieldIn(field: ParseField, value: Any) = addNode(field) {
        addNode(ParseField.IN) {
            addNode(value)
        }
    }


    fun addRegexSearchField(field: ParseField, value: Any) = addNode(field) {
        addNode(buildJsonObject {
            put("\$regex", value.toString())
            put("\$options", "i")
        })
    }


    /**
     * По умолчанию массивы отображаются как $[{'field':'value}, {'field2':'value2}]
     * Но если нужно отобразить $['field':'value', 'field2':'value2']
     */
    fun setIsSingleArray(): ParseFilterFields {
        // Affects only this node's rendering, not its children's.
        isSingleArray = true
        return this
    }

    override fun toString(): String {
        val node = value.toNode()

        // Updating fields render through their own toString, and their children are ignored.
        if (value is ParseUpdatingField) return value.toString()

        // A leaf starts with a colon, so the parent's concatenation gives "key:value".
        if(children.isEmpty()) return ":$node"

        var str = node.toString()
        str = if(isSingleArray) {
            // a single array is rendered without the node prefix
            children.joinToString(",") { it.toString() }
                    .replace("\"[","[")
                    .replace("]\"","]")
                    .let {
                        "{$it}"
                    }
        } else {
            // reduce needs a non-empty list, which the leaf check above guarantees.
            val sumString = children
                .map { it.toString() }
                .reduce { s, s2 -> "$s,$s2" }
            str + when {
                value == null -> "{$sumString}"
                // For two children a and b, the suffix is ":[{a},{b}]".
                children.size > 1 ->
                    children
                            .map { it.toString() } //node need for filter fields where field call in top parent
                            .joinToString(",") { "{$it}" }.let {
                                ":[$it]"
                            }
                // Braces are added when a child has children of its own; a single leaf child is
                // appended as-is.
                needHooks(children) -> ":{$sumString}"
                else -> sumString
            }
        }
        return str
    }

    /**
     * Returns true as soon as any of the given nodes has children.
     */
    private fun needHooks(fields: List<ParseFilterFields>): Boolean {
        fields.forEach {
            if(it.children.isNotEmpty()) return true
        }
        return false
    }

}
