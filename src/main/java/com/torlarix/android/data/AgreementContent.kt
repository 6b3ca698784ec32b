/*
 * Holds an agreement's title and body text, both defaulting to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class AgreementContent(
    val title: String = "",
    val content: String = "",
)
