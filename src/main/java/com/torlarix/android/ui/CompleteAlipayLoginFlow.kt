/*
 * Checks an Alipay result map, takes out its auth code and exchanges it for a login through
 * repository.request. It then updates the session and profile before onSuccess runs.
 */
package com.torlarix.android.ui

suspend fun UserViewModel.completeAlipayLoginFlow(resultMap: Map<String, String>, onSuccess: () -> Unit) {
    // "9000" means the authorization succeeded, "6001" that the user cancelled it
    val status = resultMap["resultStatus"] ?: ""
    if (status != "9000") {
        throw IllegalStateException(if (status == "6001") "已取消支付宝登录" else "支付宝授权失败，请稍后重试")
    }
    val values = alipayResultValues(resultMap)
    val resultCode = values["result_code"] ?: resultMap["result_code"]
    // A missing or blank result_code is accepted; only a present value other than "200" fails.
    if (!resultCode.isNullOrBlank() && resultCode != "200") {
        throw IllegalStateException("支付宝授权失败（$resultCode）")
    }
    // The top-level auth_code is used unless blank; otherwise the parsed values supply it.
    val authCode = resultMap["auth_code"]?.takeIf { it.isNotBlank() }
        ?: values["auth_code"]
        ?: ""
    if (authCode.isBlank()) throw IllegalStateException("支付宝授权未返回授权码")

    val result = repository.request { alipayLoginCall(authCode) }
    session.login(result)
    profile.value = result.user
    onSuccess()
}
