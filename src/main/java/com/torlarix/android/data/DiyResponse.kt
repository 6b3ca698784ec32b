/*
 * Holds the decoded page; it has no default, so every construction must supply one.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DiyResponse(val data: DiyPage)
