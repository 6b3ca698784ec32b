package com.torlarix.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.location.Location
import android.location.LocationManager
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.projection.IMediaProjection
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.torlarix.android.ui.BaseViewModel
import com.torlarix.backend.BackendServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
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

/** No view model of the app root is loading (the code drops a tap made meanwhile). */
fun loadsDone(activity: Activity): Boolean =
  (activity as ComponentActivity).viewModelStore.let { store -> store.keys().none { (store[it] as? BaseViewModel)?.loading?.value == true } }

/** The host's display surface: Robolectric's SurfaceView holder has none, a device's has a valid one. It extends the
 *  VideoView shadow so that VideoViews (SurfaceViews too) keep theirs. */
@Implements(SurfaceView::class)
open class ShadowDisplaySurfaceView : ShadowVideoView() {
  private val displayHolder by lazy {
    object : FakeSurfaceHolder() {
      private val surface = Surface(SurfaceTexture(0))
      override fun getSurface() = surface
    }
  }
  @Implementation override fun getHolder(): SurfaceHolder = displayHolder
}

@Implements(VideoView::class)
class ShadowDisplayVideoView : ShadowDisplaySurfaceView()

/** The host's video decoder: a device draws a frame from any video it is given, Robolectric only those added to it. */
@Implements(MediaMetadataRetriever::class)
class ShadowDeviceRetriever : ShadowMediaMetadataRetriever() {
  @Implementation public override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? =
    super.getFrameAtTime(timeUs, option) ?: Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
}

/** The host's display refresh: a window added after launch (a dialog) is laid out at its next frame, which the paused
 *  test looper reaches only when the clocks move; waiting for idle moves them a frame while a window waits for one. */
class WindowFrames(private val rule: ComposeTestRule) : IdlingResource {
  override fun getName() = "window frames"
  override fun isIdleNow(): Boolean {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST") val windows = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    if (windows.any(::waitsForLayout)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); rule.mainClock.advanceTimeByFrame() }
    return true
  }
  override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
  private fun waitsForLayout(v: View): Boolean = (v is ViewRootForTest && v.hasPendingMeasureOrLayout) ||
    (v is ViewGroup && (0 until v.childCount).any { waitsForLayout(v.getChildAt(it)) })
}

/** The system's screen-capture dialog, granted: the result that carries the media projection. */
fun screenCaptureGrant(): Intent = Intent().putExtras(Bundle().apply {
  putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder().apply { attachInterface(IMediaProjection.Default(), IMediaProjection::class.java.name) })
})

/** What the launcher shows of a node and what `click` matches: its texts and content descriptions, and for a control
 *  without either its state (☑ ☐ a check box or switch, ◉ ○ a radio button, ◯ any other). */
fun labels(node: SemanticsNode): List<String> {
  val c = node.config
  val own = (c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).filter { it.isNotBlank() }
  fun labelled(n: SemanticsNode): Boolean = SemanticsProperties.Text in n.config || SemanticsProperties.ContentDescription in n.config || n.children.any(::labelled)
  val control = when {
    c.getOrNull(SemanticsProperties.ToggleableState) != null -> if (c[SemanticsProperties.ToggleableState] == ToggleableState.On) "☑" else "☐"
    c.getOrNull(SemanticsProperties.Role) == Role.RadioButton -> if (c.getOrNull(SemanticsProperties.Selected) == true) "◉" else "○"
    SemanticsActions.OnClick in c && !labelled(node) -> "◯"
    else -> null
  }
  return own + listOfNotNull(control)
}

/** Not a test (surefire skips the name): run by [main]. Reads commands from stdin (see README). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall phone screen: every page's entries fit, and every dialog still goes idle under Robolectric.
@Config(qualifiers = "w320dp-h1000dp", shadows = [ShadowDisplaySurfaceView::class, ShadowDisplayVideoView::class, ShadowDeviceRetriever::class])
class LauncherSession {
  @get:Rule val rule = createEmptyComposeRule()
  private lateinit var activity: ComponentActivity
  private var answered: ShadowActivity.PermissionsRequest? = null
  private val context: Context get() = ApplicationProvider.getApplicationContext()

  private fun texts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
      n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
      out += labels(n).map { if (it in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) "($it)" else it }
      n.children.forEach(::walk)
    }
    rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out
  }

  /** The nodes labelled [text], or where none is, those whose label holds it. */
  private fun labelled(text: String) = SemanticsMatcher("labelled $text") { text in labels(it) }.let { exact ->
    if (rule.onAllNodes(exact, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) exact
    else SemanticsMatcher("labelled with $text") { labels(it).any { label -> text in label } }
  }

  /** The device's time: the paused main looper's clock (countdowns) and the composition's clock (polls in effects)
   *  catch up with the time that has passed. */
  private val startedAt = System.currentTimeMillis() - SystemClock.uptimeMillis()
  private val composeStartedAt by lazy { System.currentTimeMillis() - rule.mainClock.currentTime }
  private fun catchUp() {
    (System.currentTimeMillis() - startedAt - SystemClock.uptimeMillis()).takeIf { it > 0 }?.let { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(it)) }
    (System.currentTimeMillis() - composeStartedAt - rule.mainClock.currentTime).takeIf { it > 0 }?.let { rule.mainClock.advanceTimeBy(it) }
  }

  /** Waits for the command's work: the views laid out and no view model of the app root loading. */
  private fun settle() {
    repeat(3) { Thread.sleep(100); catchUp(); rule.waitForIdle() }
    runCatching {
      rule.waitUntil(10_000) {
        catchUp(); rule.waitForIdle()
        loadsDone(activity)
      }
    }
    rule.waitForIdle()
  }

  /** The words after the command, and a trailing whole number (an index) when there is one. */
  private fun indexed(arg: String): Pair<String, Int> =
    arg.substringAfterLast(' ', "").toIntOrNull()?.let { arg.substringBeforeLast(' ') to it } ?: (arg to 0)

  /** What the app has asked of the system and is still waiting for: its permission dialogs, screen-capture dialog
   *  and pickers, in the order asked. */
  private val asked = mutableListOf<ShadowActivity.IntentForResult>()
  private fun asked(what: (Intent) -> Boolean): ShadowActivity.IntentForResult? {
    val shadow = shadowOf(activity)
    while (shadow.peekNextStartedActivityForResult() != null) asked += shadow.nextStartedActivityForResult
    return asked.lastOrNull { what(it.intent) }?.also { asked.remove(it) }
  }
  private val permissionDialog = { intent: Intent -> intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
  private val captureDialog = { intent: Intent -> intent.component?.className.orEmpty().contains("MediaProjection") }

  /** The user's part outside the app: the permission dialog, then the screen-capture dialog, each granted. */
  private fun grant() {
    val shadow = shadowOf(activity)
    shadow.lastRequestedPermission?.takeIf { it !== answered }?.let { request ->
      answered = request
      asked(permissionDialog)
      shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }
    asked(captureDialog)?.let { shadow.receiveResult(it.intent, Activity.RESULT_OK, screenCaptureGrant()) }
  }

  /** The user's part of a system picker: this file is chosen. The device's demuxer reads it as a video or an audio track. */
  private fun pick(path: String) {
    val file = File(path).absoluteFile.takeIf { it.isFile } ?: error("no file $path")
    val picker = asked { !permissionDialog(it) && !captureDialog(it) } ?: error("nothing asks for a file")
    val uri = Uri.fromFile(file)
    val format = when (file.extension.lowercase()) {
      "mp4", "mov", "3gp", "mkv", "webm" -> MediaFormat.createVideoFormat("video/avc", 720, 1280).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) }
      "m4a", "mp3", "aac", "wav", "ogg" -> MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 2)
      else -> null
    }
    if (format != null && uri !in demuxed) { ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri, null), format, file.readBytes()); demuxed += uri }
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
  }
  private val demuxed = mutableSetOf<Uri>()

  /** The device's position: a fix from GPS and the network. */
  private fun locate(lat: Double, lng: Double) {
    val manager = shadowOf(context.getSystemService(LocationManager::class.java))
    manager.setLocationEnabled(true)
    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { provider ->
      manager.setProviderEnabled(provider, true)
      manager.simulateLocation(Location(provider).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
    }
  }

  @Test fun session() {
    startBackend()
    IdlingRegistry.getInstance().register(WindowFrames(rule))
    activity = launchApp(System.getProperty("app")) as ComponentActivity
    settle()
    println("screen: " + texts().joinToString(" | "))
    val stdin = System.`in`.bufferedReader()
    while (true) {
      val line = stdin.readLine()?.trim() ?: break
      val arg = line.substringAfter(' ', "")
      try {
        when (line.substringBefore(' ')) {
          "click" -> indexed(arg).let { (text, index) -> rule.onAllNodes(labelled(text), useUnmergedTree = true)[index].performClick() }
          "type" -> indexed(arg).let { (text, index) -> rule.onAllNodes(hasSetTextAction())[index].performTextInput(text) }
          "clear" -> rule.onAllNodes(hasSetTextAction())[arg.toIntOrNull() ?: 0].performTextClearance()
          "scroll" -> {
            val shown = rule.onAllNodes(labelled(arg), useUnmergedTree = true)
            if (shown.fetchSemanticsNodes().isNotEmpty()) shown[0].performScrollTo()
            else rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.firstOrNull { i ->
              runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(labelled(arg)) }.isSuccess
            } ?: error("no list holds $arg")
          }
          "back" -> activity.onBackPressedDispatcher.onBackPressed()
          "grant" -> grant()
          "pick" -> pick(arg)
          "locate" -> arg.split(' ').map(String::toDouble).let { (lat, lng) -> locate(lat, lng) }
          "wait" -> Thread.sleep((arg.toDoubleOrNull() ?: 1.0).times(1000).toLong())
          "print" -> {}
          "shot" -> {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            File(arg).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved $arg")
          }
          "quit" -> return
          else -> { println("? click TEXT [N] | type TEXT [N] | clear [N] | scroll TEXT | back | grant | pick FILE | locate LAT LNG | wait [SECONDS] | print | shot FILE.png | quit"); continue }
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
