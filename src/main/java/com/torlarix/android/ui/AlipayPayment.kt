package com.torlarix.android.ui

import android.app.Activity
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AlipayPaymentEffect(
    orderInfo: String?,
    onResult: (String) -> Unit,
) {
    val context = LocalContext.current
    LaunchedEffect(orderInfo) {
        if (orderInfo.isNullOrBlank()) return@LaunchedEffect
        val activity = context as? Activity
        if (activity == null) {
            Toast.makeText(context, "当前页面无法调起支付宝", Toast.LENGTH_LONG).show()
            onResult("activity_unavailable")
            return@LaunchedEffect
        }
        val result = withContext(Dispatchers.IO) {
            PayTask(activity).payV2(orderInfo, true)
        }
        // A missing resultStatus becomes an empty string, which falls to the generic retry
        // message.
        // Read on the main thread, so the toast and the caller's navigation below run there even
        // where the effect resumes on the IO thread (a test's unconfined effect dispatcher).
        val status = withContext(Dispatchers.Main) { result["resultStatus"].orEmpty() }
        // 8000 and 6004 count as pending rather than failed.
        val message = when (status) {
            "9000" -> "支付成功"
            "8000", "6004" -> "支付结果确认中，请稍后刷新订单"
            "6001" -> "已取消支付"
            else -> "支付未完成，请稍后重试"
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        // Callers receive the raw status code, not the message.
        onResult(status)
    }
}
