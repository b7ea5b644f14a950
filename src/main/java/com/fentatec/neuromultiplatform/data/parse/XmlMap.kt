package com.fentatec.neuromultiplatform.data.parse

private val xmlElementRegex = Regex("<([\\w.:-]+)>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL)

/**
 * The children of the XML's root element by name: the text of a plain element, or the map of an
 * element that holds elements itself (such as a preset's info).
 */
fun parseXmlToMap(xml: String): Map<String, Any> =
    xmlElementRegex.findAll(xmlElementRegex.find(xml)?.groupValues?.get(2).orEmpty()).associate { match ->
        val content = match.groupValues[2]
        match.groupValues[1] to if ('<' in content) parseXmlToMap("<root>$content</root>") else content.trim()
    }

/** The parameter values of a parsed preset: every plain child whose text is a whole number. */
fun Map<String, Any>.toValueMapFromXmlMap(): Map<String, Long> =
    mapNotNull { (key, value) -> (value as? String)?.toLongOrNull()?.let { key to it } }.toMap()
