/*
 * At app start, reads a stored Umeng key and a consent flag from private preferences. It
 * pre-initializes with any non-blank key and fully initializes only when consent is recorded.
 */
package com.torlarix.android

import android.app.Application
import android.content.Context
import com.umeng.commonsdk.UMConfigure

class TorlarixApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    val prefs = getSharedPreferences("app_services", MODE_PRIVATE)
    val appkey = prefs.getString("umeng_appkey", "").orEmpty()
    // A blank or missing key skips all setup, including pre-initialization.
    if (appkey.isBlank()) return
    UMConfigure.preInit(this, appkey, "consumer")
    if (prefs.getBoolean("privacy_consent", false)) {
      initUmeng(this, appkey)
    }
  }

  companion object {
    /**
     * Holds the key that completed initialization; null means none has.
     */
    private var initializedAppkey: String? = null

    /** Initializes Umeng once; later calls with any key are ignored. */
    @Synchronized
    fun initUmeng(context: Context, appkey: String) {
      val normalizedAppkey = appkey.trim()
      if (normalizedAppkey.isEmpty()) return
      if (initializedAppkey == normalizedAppkey) return
      // A different key after a successful init is also ignored, so the first key stays for the
      // life of the process.
      if (initializedAppkey != null) return
      UMConfigure.preInit(context.applicationContext, normalizedAppkey, "consumer")
      UMConfigure.init(
        context.applicationContext,
        normalizedAppkey,
        "consumer",
        UMConfigure.DEVICE_TYPE_PHONE,
        ""
      )
      initializedAppkey = normalizedAppkey
    }
  }
}
