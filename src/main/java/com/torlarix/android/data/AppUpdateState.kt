package com.torlarix.android.data

data class AppUpdateState(
    val visible: Boolean = false,
    val checking: Boolean = false,
    val downloading: Boolean = false,
    val progress: Int = -1,
    val error: String? = null,
    val notice: String? = null,
)
