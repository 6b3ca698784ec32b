/*
 * Snapshot of the app-update flow: whether an update exists, checking, download progress and
 * messages to show.
 */
package com.torlarix.android.data

data class AppUpdateState(
    val updateAvailable: Boolean = false,
    val checking: Boolean = false,
    val downloading: Boolean = false,
    val progress: Int = -1,
    val errorMessage: String? = null,
    val noticeMessage: String? = null,
)
