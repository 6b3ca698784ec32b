/*
 * Passes each incoming intent to WechatLoginManager.handleIntent, then finishes immediately, so
 * the activity never shows any UI.
 */
package com.torlarix.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.torlarix.android.data.WechatLoginManager

class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatLoginManager.handleIntent(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Uses the new intent parameter, because the activity's stored intent still holds the
        // earlier one.
        WechatLoginManager.handleIntent(this, intent)
        finish()
    }
}
