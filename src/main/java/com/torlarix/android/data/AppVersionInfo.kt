/*
 * Version-check payload mapped from snake_case JSON keys, with every field defaulted so absent
 * keys decode to empty text.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class AppVersionInfo(
    @Json(name = "app_current_version") val currentVersion: String = "",
    @Json(name = "app_update_version") val updateVersion: String = "",
    @Json(name = "app_force_update") val forceUpdateValue: String = "0",
    @Json(name = "app_update_notes") val updateNotes: String = "",
    @Json(name = "app_download_url") val downloadUrl: String = "",
    @Json(name = "app_package_md5") val packageMd5: String = "",
    @Json(name = "umeng_appkey") val umengAppkey: String = "",
) {
    /**
     * Case-insensitive, so "1", "TRUE", "On" or "yes" force the update; anything else, including
     * the default "0", does not.
     */
    val forceUpdate: Boolean get() = forceUpdateValue.lowercase() in setOf("1", "true", "on", "yes")
}
