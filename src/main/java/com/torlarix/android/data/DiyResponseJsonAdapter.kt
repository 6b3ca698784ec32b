/*
 * Decodes a page response that may arrive in several shapes. It reads the whole JSON value and
 * finds the page either under data or at the top level. Page or component data encoded as JSON
 * strings is parsed into maps before the reflection-based delegate builds a DiyPage. Blank or
 * malformed strings become an empty page or empty components.
 */
package com.torlarix.android.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class DiyResponseJsonAdapter {
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val delegate = moshi.adapter(DiyPage::class.java)
    private val componentsDelegate = moshi.adapter(Map::class.java)

    @FromJson
    fun fromJson(reader: JsonReader): DiyResponse {
        val value = reader.readJsonValue()
        if (value is Map<*, *>) {
            val data = value["data"]
            // The page may arrive as a JSON-encoded string instead of an object
            if (data is String && !value.containsKey("value")) {
                return DiyResponse(parsePage(data))
            }
            // Without a data map the response itself is the page, e.g. {"id":1,"value":{...}}
            // decodes directly.
            val pageObject = (data as? Map<*, *>) ?: value
            // Components under "value" may also be a JSON-encoded string
            val page = delegate.fromJsonValue(pageObject.mapValues { (key, item) ->
                if (key == "value" && item is String) parseComponents(item) else item
            }) ?: DiyPage()
            return DiyResponse(page)
        }
        return if (value is String) {
            DiyResponse(parsePage(value))
        } else {
            DiyResponse(DiyPage())
        }
    }

    private fun parsePage(value: String): DiyPage {
        if (value.isBlank()) return DiyPage()
        // Malformed JSON and a null result both yield a default page.
        return runCatching { delegate.fromJson(value) }.getOrNull() ?: DiyPage()
    }

    private fun parseComponents(value: String): Map<String, Any> {
        if (value.isBlank()) return emptyMap()
        val parsed = runCatching {
            componentsDelegate.fromJson(value)
        }.getOrNull()
        // A non-map result, such as a JSON array, yields empty components.
        return parsed as? Map<String, Any> ?: emptyMap()
    }
}
