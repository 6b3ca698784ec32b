package com.torlarix.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.projection.IMediaProjection
import android.os.Binder
import android.os.Bundle
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.torlarix.android.ui.SocialViewModel
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.pedro.common.socket.base.SocketType
import com.pedro.common.socket.base.UdpType
import com.pedro.srt.mpeg2ts.MpegTsPacket
import com.pedro.srt.srt.packets.SrtPacket
import com.pedro.srt.utils.SrtSocket
import com.pedro.udp.utils.UdpSocket
import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.LiveRoomRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVideoView
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URL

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

// A phone-sized screen, so that the creator hub shows all its options.
@Config(qualifiers = "w411dp-h891dp", shadows = [ShadowDisplaySurfaceView::class, ShadowDisplayVideoView::class])
class LiveJobsTest : AppJobTest() {
  private val owner = "13800000002"
  private val viewer = "13800000001"
  private val app get() = context as Application

  private fun <T> api(call: suspend ApiService.() -> ApiEnvelope<T>): T = runBlocking { AppContainer(context).let { c -> c.repository.request { c.api.call() } } }
  private fun room(id: Long): LiveRoom = api { liveRoom(id) }
  /** The platform's reviewers put a decision on a room; its next moderation frames get it. */
  private fun review(id: Long, decision: String) = synchronized(server.db) { server.db.t("live")[id]!!["review"] = decision }

  private lateinit var activity: ComponentActivity
  private fun start(): ComponentActivity = (launch() as ComponentActivity).also { activity = it }
  /** Waits until the social view model runs no request (a tap while one runs is dropped, as the app does). */
  private fun idle() = rule.waitUntil(15_000) { rule.waitForIdle(); !ViewModelProvider(activity)[SocialViewModel::class.java].loading.value }

  /** Signs a phone in and makes it an approved live creator with one new room, through the API as the app sends them. */
  private fun creatorRoom(phone: String = owner, title: String = "周末开箱"): Long {
    signIn(phone)
    api { applyCreator(mapOf("real_name" to "林小", "phone" to phone, "id_card" to "11010519900307123X", "id_card_front" to "front.jpg",
      "id_card_back" to "back.jpg", "category" to "entertainment", "declaration" to true)) }
    return api { createLive(LiveRoomRequest(title)) }.roomId
  }

  private fun type(index: Int, text: String) { rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text); rule.waitForIdle() }

  /** The host's part of a picker: the user picks a file; returns its bytes. */
  private fun pick(activity: Activity): ByteArray {
    val bytes = "picked-${System.nanoTime()}".toByteArray()
    val file = File(context.cacheDir, "pick-${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
    rule.waitForIdle()
    return bytes
  }

  /** The owner opens an existing room for broadcasting: 创作 → 直播广场 → the room → 开启摄像头直播. */
  private fun openBroadcast(title: String = "周末开箱"): Activity {
    val activity = start()
    tap("创作"); tap("直播广场"); tap(title); tap("开启摄像头直播")
    see("开始视频直播")
    return activity
  }

  /** Scrolls a list to the text first where the text lies beyond its end. */
  private fun tap(text: String) = try {
    idle()
    rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
      runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(text)) }
    }
    click(text)
  } catch (e: Throwable) { println("TAPFAIL $text: $e"); dump("before $text"); throw e }
  private fun see(text: String) = try { waitForText(text) } catch (e: Throwable) { dump("waiting $text"); throw e }

  fun dump(tag: String) {
    val out = mutableListOf<String>()
    fun walk(n: SemanticsNode) {
      n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
      n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
      n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
      n.children.forEach(::walk)
    }
    rule.mainClock.autoAdvance = false
    rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    rule.mainClock.autoAdvance = true
    println("DUMP $tag: " + out.joinToString(" | "))
  }

  @Test fun zzProbe() {
    creatorRoom()
    start()
    tap("创作"); tap("开直播"); tap("电商带货")
    rule.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.forEach { rule.onAllNodes(isToggleable())[it].performClick() }
    idle()
    androidx.test.espresso.IdlingPolicies.setMasterPolicyTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
    rule.onNodeWithText("创建直播间", useUnmergedTree = true).performClick()
    see("开始视频直播")
    println("PROBE seen clock=${rule.mainClock.currentTime}")
    println("PROBE waitForIdle(0) " + runCatching { rule.waitForIdle() }.exceptionOrNull())
    println("PROBE clock=${rule.mainClock.currentTime}")
    rule.mainClock.autoAdvance = false
    val seen = mutableMapOf<String, Int>()
    val handle = androidx.compose.runtime.snapshots.Snapshot.registerApplyObserver { changed, _ ->
      changed.forEach { val k = it.toString().take(160); seen[k] = (seen[k] ?: 0) + 1 } }
    rule.onNodeWithText("我的直播", useUnmergedTree = true).performClick()
    val looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
    repeat(60) { i -> rule.mainClock.advanceTimeByFrame(); looper.idle(); Thread.sleep(20)
      if (i % 20 == 19) { println("PROBE frame $i writes " + seen.entries.sortedByDescending { it.value }.take(8)); seen.clear() } }
    val roots = org.robolectric.shadows.ShadowWindowManagerGlobal::class.java
    println("PROBE waitForIdle(noadvance) " + runCatching { rule.waitForIdle() }.exceptionOrNull()?.javaClass)
    rule.mainClock.autoAdvance = true
    println("PROBE waitForIdle(advance) " + runCatching { rule.waitForIdle() }.exceptionOrNull()?.javaClass)
    println("PROBE after writes " + seen.entries.sortedByDescending { it.value }.take(8))
    handle.dispose()
  }

  // Job 1: the live creator application, with both ID card photos through the upload endpoint.
  @Test fun liveCreatorApplicationIsSubmittedWithIdCardPhotos() {
    signIn(owner)
    val activity = start()
    tap("创作"); tap("开直播")
    see("主播实名认证")
    type(0, "林小"); type(1, "138 0000 0002"); type(2, "11010519900307123x")
    tap("上传人像面"); val front = pick(activity); see("重传人像面")
    tap("上传国徽面"); pick(activity); see("重传国徽面")
    rule.onNode(isToggleable()).performClick()
    tap("提交认证")
    see("创建直播间")
    val application = api { creatorStatus() }["application"] as Map<*, *>
    assertEquals(listOf("林小", owner, "11010519900307123X"), listOf(application["real_name"], application["phone"], application["id_card"]))
    assertArrayEquals(front, URL(application["id_card_front"].toString()).readBytes())
  }


  private fun grantBroadcast() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

  // Job 3: going live from the camera reaches the push address, the server marks the room live for viewers; ending tells it.
  @Test fun cameraBroadcastGoesLiveForViewersAndEnds() {
    val id = creatorRoom()
    grantBroadcast()
    openBroadcast()
    tap("特效"); tap("复古"); see("美化已开")
    tap("翻转")
    tap("开始视频直播")
    see("结束直播")
    rule.waitUntil(10_000) { room(id).status == 1 }
    assertTrue(api { recommendedLiveRooms() }.list.any { it.id == id && it.status == 1 })
    tap("结束直播")
    see("开始视频直播")
    rule.waitUntil(10_000) { room(id).status == 2 }
    assertFalse(api { recommendedLiveRooms() }.list.any { it.id == id })
  }



  // Job 3: moderation frames go up when the live starts and then on their 20 s timer; a block from the server stops the stream.
  @Test fun moderationFramesOnTheirTimerAndABlockStopsTheStream() {
    val id = creatorRoom()
    grantBroadcast()
    openBroadcast()
    review(id, "suspect")
    tap("开始视频直播")
    see("已转人工复核")
    tap("知道了")
    review(id, "block")
    rule.mainClock.advanceTimeBy(20_000)
    see("平台已断播")
    see("开始视频直播")
    assertEquals(2, room(id).status)
  }


  // Job 5: the project's SrtSocket and UdpSocket send and receive through the stand-in's UDP socket.
  @Test fun srtAndUdpSocketsSendAndReceive() = runBlocking {
    val loopback = InetAddress.getLoopbackAddress()
    DatagramSocket(0, loopback).use { peer ->
      peer.soTimeout = 5000
      fun roundTrip(write: suspend () -> Unit, read: suspend () -> ByteArray, sent: ByteArray) {
        runBlocking { write() }
        val got = DatagramPacket(ByteArray(2048), 2048).also { peer.receive(it) }
        assertArrayEquals(sent, got.data.copyOf(got.length))
        peer.send(DatagramPacket(byteArrayOf(7, 7), 2, got.socketAddress))
        assertArrayEquals(byteArrayOf(7, 7), runBlocking { read() })
      }
      val srt = SrtSocket(SocketType.JAVA, loopback.hostAddress!!, peer.localPort)
      srt.connect()
      assertTrue(srt.isConnected)
      roundTrip({ srt.write(SrtPacket(byteArrayOf(1, 2, 3))) }, { srt.readBuffer() }, byteArrayOf(1, 2, 3))
      srt.close()
      assertFalse(srt.isConnected)
      val udp = UdpSocket(SocketType.JAVA, loopback.hostAddress!!, UdpType.UNICAST, peer.localPort)
      udp.connect()
      val ts = ByteArray(188) { it.toByte() }
      roundTrip({ assertEquals(188, udp.write(MpegTsPacket(ts))) }, { udp.readBuffer() }, ts)
      udp.close()
      assertFalse(udp.isConnected())
    }
  }
}
