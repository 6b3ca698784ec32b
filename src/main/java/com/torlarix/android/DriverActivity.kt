package com.torlarix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.torlarix.android.data.AppContainer
import com.torlarix.android.ui.DriverApp

// Launcher entry of the driver app: its own root with its own login.
class DriverActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val container = AppContainer(this)
    setContent { DriverApp(container) }
  }
}
