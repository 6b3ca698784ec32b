/*
 * Builds the app's dependency container when the activity is created and starts a version check.
 * It then renders the main UI with version dialogs drawn over it, and these recompose as the
 * version manager's info and state flows change.
 */
package com.torlarix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import com.torlarix.android.data.AppContainer
import com.torlarix.android.ui.AppVersionDialogs
import com.torlarix.android.ui.TorlarixApp

class MainActivity : ComponentActivity() {
  lateinit var container: AppContainer
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The container must exist before check and setContent, because both read it.
    container = AppContainer(this)
    enableEdgeToEdge()
    container.appVersionManager.check()
    setContent {
      val versionInfo = container.appVersionManager.versionInfo.collectAsState().value
      val updateState = container.appVersionManager.state.collectAsState().value
      TorlarixApp(container, false)
      AppVersionDialogs(container.appVersionManager, versionInfo, updateState, this)
    }
  }
}
