package com.torlarix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.torlarix.android.data.AppContainer
import com.torlarix.android.ui.MerchantApp

// Launcher entry of the merchant app: its own root with its own login.
class MerchantActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val container = AppContainer(this)
    setContent { MerchantApp(container) }
  }
}
