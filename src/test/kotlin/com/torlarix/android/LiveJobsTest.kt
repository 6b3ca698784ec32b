package com.torlarix.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.IdlingRegistry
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
import com.torlarix.android.data.MessageRequest
import com.torlarix.android.ui.SocialViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.URL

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

  private val frames = WindowFrames(rule)
  @Before fun frames() { IdlingRegistry.getInstance().register(frames) }
  @After fun noFrames() { IdlingRegistry.getInstance().unregister(frames) }

  private lateinit var activity: ComponentActivity
  private fun start(): ComponentActivity = (launch() as ComponentActivity).also { activity = it }

  /** Signs a phone in and makes it an approved live creator with one new room, through the API as the app sends them. */
  private fun creatorRoom(phone: String = owner, title: String = "周末开箱"): Long {
    signIn(phone)
    api { applyCreator(mapOf("real_name" to "林小", "phone" to phone, "id_card" to "11010519900307123X", "id_card_front" to "front.jpg",
      "id_card_back" to "back.jpg", "category" to "entertainment", "declaration" to true)) }
    return api { createLive(LiveRoomRequest(title)) }.roomId
  }

  private fun type(index: Int, text: String) { rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text); rule.waitForIdle() }
  /** Types into a dialog's field and confirms it. Under the test clock a text field in a dialog window keeps
   *  re-measuring until the dialog closes, so the confirm action is taken from the tree before typing. */
  private fun typeInDialog(text: String, confirm: String = "保存") {
    val button = rule.onNode(hasText(confirm) and hasClickAction()).fetchSemanticsNode()
    rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)
    rule.runOnUiThread { button.config[SemanticsActions.OnClick].action!!.invoke() }
  }

  /** The host's part of a picker: the user picks a file; returns its bytes. */
  private fun pick(activity: Activity): ByteArray {
    val bytes = "picked-${System.nanoTime()}".toByteArray()
    val file = File(context.cacheDir, "pick-${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
    val request = shadowOf(activity).nextStartedActivityForResult.intent
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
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

  /** Taps a text, scrolling a list to it first where it lies beyond the list's end. */
  private fun tap(text: String) {
    settle()
    if (rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
      rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
        runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(hasText(text)) }
      }
    }
    click(text)
  }
  private fun see(text: String) = waitForText(text)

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

  // Job 2: an approved creator creates a commerce room; it opens for broadcasting and gets its title, cover and products.
  @Test fun createdLiveRoomOpensForBroadcasting() {
    creatorRoom()
    val activity = start()
    tap("创作"); tap("开直播"); tap("电商带货")
    rule.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.forEach { rule.onAllNodes(isToggleable())[it].performClick() }
    tap("创建直播间")
    see("开始视频直播")
    val id = api { liveRooms() }.list.maxOf { it.id }
    tap("我的直播"); typeInDialog("春季新品首发"); see("春季新品首发")
    tap("更换封面"); val cover = pick(activity)
    tap("商品"); see("小黄车商品"); rule.onAllNodes(hasText("挂车"))[0].performClick(); see("已挂车 1 件"); tap("关闭")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).coverUrl != null && room(id).coverUrl!!.isNotBlank() }
    val room = room(id)
    assertEquals("春季新品首发", room.title)
    assertEquals(1, room.products.size)
    assertArrayEquals(cover, URL(room.coverUrl).readBytes())
    // The cover does not wait among the images of the next post.
    assertEquals(emptyList<String>(), ViewModelProvider(activity)[SocialViewModel::class.java].pendingImages.value)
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
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).status == 1 }
    assertTrue(api { recommendedLiveRooms() }.list.any { it.id == id && it.status == 1 })
    tap("结束直播")
    see("开始视频直播")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).status == 2 }
    assertFalse(api { recommendedLiveRooms() }.list.any { it.id == id })
  }

  // Job 3: voice only, game (screen capture under its foreground service) and OBS (the push address to copy).
  @Test fun voiceGameAndObsModesBroadcast() {
    val id = creatorRoom()
    grantBroadcast()
    val activity = openBroadcast()
    tap("语音"); tap("开始语音直播"); see("结束直播")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).status == 1 }
    tap("结束直播"); see("开始语音直播")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).status == 2 }
    // Game: the host grants the media projection as the system dialog would.
    tap("手游")
    val capture = shadowOf(activity).nextStartedActivityForResult.intent
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, screenCaptureGrant())
    see("开始手游直播")
    val started = shadowOf(app).nextStartedService
    assertEquals(ScreenCaptureService::class.java.name, started.component?.className)
    val service = Robolectric.buildService(ScreenCaptureService::class.java, started).create().startCommand(0, 1).get()
    assertTrue(shadowOf(service).isForegroundStopped.not() && shadowOf(service).lastForegroundNotification != null)
    tap("开始手游直播"); see("结束直播")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(id).status == 1 }
    tap("结束直播"); see("开始手游直播")
    // OBS: the push address is shown and copied.
    tap("电脑"); tap("复制推流地址")
    val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
    assertEquals(room(id).pushUrl, clip)
    settle(); rule.onNodeWithContentDescription("返回").performClick(); rule.waitForIdle()
    assertEquals(ScreenCaptureService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
  }

  // Job 3: settings, location and products change on the server.
  @Test fun roomSettingsLocationAndProductsChange() {
    val id = creatorRoom()
    api { addLiveRoomProduct(id, 1) }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    val manager = context.getSystemService(LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2317; longitude = 121.4726; time = System.currentTimeMillis() })
    openBroadcast()
    tap("添加位置"); see("31.2317,121.4726")
    tap("所有人可见"); tap("仅自己可见"); see("仅自己可见")
    tap("互动工具"); tap("关闭评论"); tap("关闭")
    tap("高清"); tap("超清 1080P"); see("超清")
    tap("商品"); tap("移除"); see("已挂车 0 件")
    val room = room(id)
    assertEquals(listOf("31.2317,121.4726", "private", 0, "fhd", 0), listOf(room.location, room.visibility, room.commentsEnabled, room.quality, room.products.size))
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

  private fun startLive(id: Long) = runBlocking { AppContainer(context).let { c -> c.repository.requestMessage { c.api.startLive(id) } } }
  private fun back() { settle(); rule.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
  private fun tapDescription(description: String) { settle(); rule.onNodeWithContentDescription(description).performClick(); rule.waitForIdle() }

  // Job 4: a viewer finds live rooms in the feed, pages through them, opens a room's product, searches, comments and likes.
  @Test fun viewerWatchesLiveRooms() {
    val first = creatorRoom(owner, "周末开箱")
    api { addLiveRoomProduct(first, 1) }
    startLive(first)
    val second = creatorRoom("13800000003", "深夜电台")
    startLive(second)
    signIn(viewer)
    start()
    tap("逛逛"); tap("直播")
    see("1/2"); see("周末开箱")
    tapDescription("直播商品"); see("降噪蓝牙耳机")
    back(); tap("直播")
    rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("1/2", substring = true))).performScrollToIndex(1)
    see("2/2"); see("深夜电台")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(second).viewers == 1 }
    type(0, "电台"); tap("搜索")
    see("1/1")
    type(1, "晚上好"); tap("发送"); see("晚上好")
    tapDescription("点赞")
    rule.waitUntil(10_000) { rule.waitForIdle(); room(second).likes == 1 }
    rule.mainClock.advanceTimeBy(10_000)
    see("1 人观看")
    assertEquals(listOf("晚上好"), api { liveMessages(second) }.map { it.content })
  }

  // Job 4: each live page shows its own room and chat, though the list's reload is still under way as the page opens.
  @Test fun eachLivePageShowsItsOwnRoomAndChat() {
    val first = creatorRoom(owner, "周末开箱"); startLive(first)
    val second = creatorRoom("13800000003", "深夜电台"); startLive(second)
    signIn(viewer)
    api { sendLiveMessage(first, MessageRequest("主播晚上好")) }
    api { sendLiveMessage(second, MessageRequest("电台开播啦")) }
    start()
    tap("逛逛"); tap("直播")
    see("1/2"); see("主播晚上好")
    // The server holds every call while the 10 s reload starts and the second page opens.
    val release = holdServer()
    rule.mainClock.advanceTimeBy(10_000)
    rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("1/2", substring = true))).performScrollToIndex(1)
    release.countDown()
    see("2/2"); see("深夜电台"); see("电台开播啦")
    assertTrue(rule.onAllNodesWithText("主播晚上好", substring = true).fetchSemanticsNodes().isEmpty())
  }

  // Job 4: the owner ends the live from the room page; the room leaves the live list.
  @Test fun ownerEndsLiveAndTheRoomLeavesTheLiveList() {
    val id = creatorRoom()
    startLive(id)
    start()
    tap("逛逛"); tap("直播"); see("周末开箱")
    tap("创作"); tap("直播广场"); tap("周末开箱"); tap("结束")
    see("开启摄像头直播")
    assertEquals(2, room(id).status)
    back(); see("未开播")
    back(); tap("逛逛"); tap("直播"); see("暂无正在直播的房间")
  }

  // Rules: the creator form's own check refuses missing fields; the server's refusal shows its message.
  @Test fun creatorFormRefusesMissingFields() {
    signIn(owner)
    val activity = start()
    tap("创作"); tap("开直播"); see("主播实名认证")
    type(0, "林小"); type(1, owner); type(2, "11010519900307123X")
    rule.onNode(isToggleable()).performClick()
    rule.onNodeWithText("提交认证").assertIsNotEnabled()
    tap("生活")
    tap("上传人像面"); pick(activity); see("重传人像面")
    tap("上传国徽面"); pick(activity); see("重传国徽面")
    tap("提交认证")
    see("该类目需上传资质图片")
    assertEquals(false, api { creatorStatus() }["approved"])
  }

  // Rules: a commerce room needs every confirmation; the server refuses it otherwise and the screen shows why.
  @Test fun commerceRoomWithoutConfirmationsIsRefused() {
    creatorRoom()
    start()
    tap("创作"); tap("开直播"); tap("电商带货")
    rule.onAllNodes(isToggleable())[0].performClick()
    tap("创建直播间")
    see("请先完成带货直播的各项确认")
    assertEquals(1, api { liveRooms() }.list.size)
  }

  // Rules: the live square lists live rooms above ended ones.
  @Test fun liveSquareListsLiveRoomsAboveEndedOnes() {
    val live = creatorRoom(owner, "周末开箱")
    startLive(live)
    val ended = api { createLive(LiveRoomRequest("昨晚回放")) }.roomId
    startLive(ended)
    runBlocking { AppContainer(context).let { c -> c.repository.requestMessage { c.api.endLive(ended) } } }
    start()
    tap("创作"); tap("直播广场"); see("昨晚回放")
    val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
    assertTrue(top("周末开箱") < top("昨晚回放"))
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
