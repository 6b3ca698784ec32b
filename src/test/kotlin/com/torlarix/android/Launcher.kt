package com.torlarix.android

import android.app.Activity
import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.torlarix.backend.BackendServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/** The host's part: starts the stand-in backend and points the app's setting at it. */
fun startBackend(): BackendServer = BackendServer.start(0).also { server ->
  ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_services", Context.MODE_PRIVATE)
    .edit().putString("api_base_url", server.baseUrl).commit()
}

/** Launches one app root by name: the consumer app by default, or merchant, driver, creator. */
fun launchApp(name: String?): Activity = Robolectric.buildActivity(
  when (name) {
    "merchant" -> MerchantActivity::class.java
    "driver" -> DriverActivity::class.java
    "creator" -> CreatorActivity::class.java
    else -> MainActivity::class.java
  }
).setup().get()

/** Not a test (surefire skips the name): run by [main]. Reads commands from stdin:
 *  click TEXT | type TEXT [N] | back | print | shot FILE.png | wait | quit */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherSession {
  @get:Rule val rule = createEmptyComposeRule()

  private fun texts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
      n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
      n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
      n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
      n.children.forEach(::walk)
    }
    rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out
  }

  private fun settle() = repeat(10) { Thread.sleep(100); rule.waitForIdle() }

  @Test fun session() {
    startBackend()
    val activity = launchApp(System.getProperty("app"))
    settle()
    println("screen: " + texts().joinToString(" | "))
    val stdin = System.`in`.bufferedReader()
    while (true) {
      val line = stdin.readLine()?.trim() ?: break
      val arg = line.substringAfter(' ', "")
      try {
        when (line.substringBefore(' ')) {
          "click" -> rule.onNodeWithText(arg, useUnmergedTree = true).performClick()
          "type" -> {
            val index = arg.substringAfterLast(' ', "").toIntOrNull()
            val text = if (index != null) arg.substringBeforeLast(' ') else arg
            rule.onAllNodes(hasSetTextAction())[index ?: 0].performTextInput(text)
          }
          "back" -> (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
          "print", "wait" -> {}
          "shot" -> {
            val view = activity.window.decorView
            val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            java.io.File(arg).outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            println("saved $arg")
          }
          "quit" -> return
          else -> { println("? click TEXT | type TEXT [N] | back | print | shot FILE.png | wait | quit"); continue }
        }
        settle()
        println("screen: " + texts().joinToString(" | "))
      } catch (e: Throwable) {
        println("error: " + (e.message ?: e.toString()).lines().filter { it.isNotBlank() }.take(2).joinToString(" "))
      }
    }
  }
}

/** `mvn -q exec:java` starts the consumer app; `-Dexec.args=merchant|driver|creator` starts another root. */
fun main(args: Array<String>) {
  System.setProperty("robolectric.usePreinstrumentedJars", "false")
  args.firstOrNull()?.let { System.setProperty("app", it) }
  val result = JUnitCore.runClasses(LauncherSession::class.java)
  result.failures.forEach { System.err.println(it.trace) }
  exitProcess(if (result.wasSuccessful()) 0 else 1)
}
