/*
 * Starts an Alipay authorization from Compose, running AuthTask.authV2 on the IO dispatcher and
 * passing its result map unchanged to onResult.
 */
package com.torlarix.android.ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.alipay.sdk.app.AuthTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AlipayLoginEffect(
    authInfo: String?,
    onResult: (Map<String, String>) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on authInfo, so it reruns only when the string changes; a null or blank value skips
    // both the SDK and onResult.
    LaunchedEffect(authInfo) {
        if (authInfo.isNullOrBlank()) return@LaunchedEffect
        val activity = context as? Activity
        if (activity == null) {
            onResult(mapOf("resultStatus" to "activity_unavailable"))
            return@LaunchedEffect
        }
        val result = withContext(Dispatchers.IO) {
            AuthTask(activity).authV2(authInfo, true)
        }
        onResult(result)
    }
}
