/*
 * Drives videos, author pages, posts, camera capture, chat and drama earnings through
 * MainActivity, checking results on screen and in the backend's tables through server.db. start
 * signs in and launches, and it keeps the activity. The tests read SocialViewModel from the
 * activity, and picker results and share intents are answered through its shadow. The media a
 * device would supply is registered with Robolectric's shadows before the screen asks for it:
 * picked files, cover frames and extractor tracks. Uploaded files are looked up by the last path
 * segment of their URL in server.db.files.
 */
package com.torlarix.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torlarix.android.ui.SocialViewModel
import com.torlarix.backend.obj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Issue 12: videos, authors, posts, camera, chat and drama earnings, from MainActivity against the stand-in backend. */
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the feed's actions and the publish forms need the height
class SocialJobsTest : AppJobTest() {
  /**
   * Set by start, and the tests read the view model and the shadow through it, so start must run
   * first.
   */
  private lateinit var activity: ComponentActivity

  private fun start(phone: String = "13800000001") { signIn(phone); activity = launch() as ComponentActivity }
  /**
   * Resolves against the activity's ViewModelProvider, so the tests read the activity-scoped
   * instance and its state.
   */
  private val social get() = ViewModelProvider(activity)[SocialViewModel::class.java]
  /** Waits for a condition on state, letting the main looper run the replies in between. */
  private fun until(condition: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); condition() }
  /**
   * Scrolls the first scrollable container until a node with the text is composed.
   */
  private fun scrollTo(text: String) = rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))
  /**
   * Settling before and after means the click meets a still screen and its effects finish before
   * the test goes on.
   */
  private fun tap(text: String) { settle(); click(text); settle() }
  /**
   * Appends to the field rather than replacing its text; field counts editable nodes in tree
   * order.
   */
  private fun type(text: String, field: Int = 0) { rule.onAllNodes(hasSetTextAction())[field].performTextInput(text); rule.waitForIdle() }
  private fun back() { settle(); rule.onNodeWithContentDescription("返回").performClick(); settle() }
  private fun gone(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
  /**
   * Rows of the backend's videos table, which hold posts and dramas too; the tests take the last
   * row as the newest.
   */
  private fun videos() = server.db.t("videos").values

  /** Answers the picker the screen just opened with this file. */
  private fun pick(file: File) {
    val shadow = shadowOf(activity)
    // Takes the picker request that the screen started, so each picker can be answered once.
    val asked = shadow.nextStartedActivityForResult
    shadow.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    rule.waitForIdle()
  }
  /**
   * By default the file holds its own name's bytes.
   */
  private fun file(name: String, bytes: ByteArray = name.toByteArray()) = File(context.cacheDir, name).apply { writeBytes(bytes) }
  /**
   * An 8×8 bitmap compressed to JPEG at quality 90, so the file is a real image.
   */
  private fun jpeg(name: String) = File(context.cacheDir, name).apply {
    outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
  }
  /** The device part Robolectric lacks: a frame at 1 s for the cover of each video file. */
  private fun frameFor(file: File) = ShadowMediaMetadataRetriever.addFrame(context, Uri.fromFile(file), 1_000_000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
  /**
   * Registers the file's bytes as a track in this format for MediaExtractor reads of that URI.
   */
  private fun track(file: File, format: MediaFormat) = ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, Uri.fromFile(file), null), format, file.readBytes())
  /**
   * Keys by the text after the last slash; getValue throws when no such file was stored, so a bare
   * call checks that the upload happened.
   */
  private fun uploaded(url: String?) = server.db.files.getValue(url!!.substringAfterLast('/'))
  /**
   * Matches nodes that are clickable and have neither text nor a content description; on the
   * camera screen this finds the shutter.
   */
  private val shutter = SemanticsMatcher("shutter") {
    SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
  }
  private fun openCamera() {
    // Grants the camera and microphone before launch, so the camera screen opens without asking.
    shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    start()
    click("创作"); click("相机"); waitForText("分段拍")
  }

  @Test fun videosTabListsVideosDramasAndPostsAndOpensOneInDetail() {
    start()
    click("逛逛")
    // Opens a post in detail, which shows its linked product, the product's price and the
    // storefront link.
    tap("今天的脐橙真甜，推荐给大家！")
    waitForText("视频详情"); waitForText("赣南脐橙 5 斤装"); waitForText("¥39.90"); waitForText("小林剧场的橱窗小店 >")
    back()
    tap("短剧")
    // The drama tab offers publishing above its list.
    waitForText("发布短剧"); tap("外卖小哥的逆袭之路")
    waitForText("视频详情"); waitForText("都市逆袭 第 1 集"); waitForText("点赞 45")
  }

  @Test fun likeCollectAndShareTurnOverAndCountsFollow() {
    start()
    click("逛逛"); tap("短剧"); waitForText("外卖小哥的逆袭之路")
    // 45 is the drama's like count; one like raises it, and a second one lowers it back.
    tap("45"); waitForText("46")
    tap("46"); waitForText("45")
    tap("收藏"); waitForText("已收藏")
    tap("已收藏"); waitForText("收藏"); gone("已收藏")
    // Index 1 among nodes reading 0 is the share button, as the chooser and the share count below
    // show.
    settle(); rule.onAllNodesWithText("0", useUnmergedTree = true)[1].performClick(); settle()
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // The shared text is the title, a newline, then a link.
    assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("都市逆袭 第 1 集\nhttp"))
    until { rule.onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
    // The drama is the one row with community_id 2.
    val drama = videos().single { it["community_id"] == 2L }
    // Likes are back at 45, nobody is collecting, and there is one share.
    assertEquals(listOf(45L, 0L, 1L), listOf(drama["count_start"], (drama["collected_by"] as List<*>).size.toLong(), drama["count_share"]))
  }

  // Robolectric's dialog window never settles on a tall screen, so the comment dialog runs on a smaller one.
  @Config(qualifiers = "w320dp-h540dp")
  @Test fun commentsListAndAddOne() {
    start()
    click("逛逛"); waitForText("今天的脐橙真甜")
    // Index 0 among nodes reading 0 is the comment count, which opens the comment dialog.
    settle(); rule.onAllNodesWithText("0", useUnmergedTree = true)[0].performClick(); settle()
    waitForText("评论 0"); waitForText("还没有评论")
    type("脐橙收到了，很甜")
    tap("发送")
    // The new comment shows with the raised count and the commenter's name.
    waitForText("脐橙收到了，很甜"); waitForText("评论 1"); waitForText("王师傅")
  }

  @Test fun authorPageShowsWorksFollowAndNotificationSwitches() {
    start()
    click("逛逛"); tap("@小林剧场")
    // Author ID 2 has three works and no followers yet.
    waitForText("ID 2"); waitForText("3 作品"); waitForText("0 粉丝"); waitForText("开箱一副降噪耳机")
    // A visitor sees no publish button.
    rule.onAllNodesWithText("发布作品").assertCountEquals(0)
    tap("关注"); waitForText("已关注"); waitForText("1 粉丝")
    tap("作品通知：开"); waitForText("作品通知：关")
    tap("开播通知：开"); waitForText("开播通知：关")
    // The switches are stored on user 1's row under the author's id "2", both off.
    assertEquals(mapOf("video" to false, "live" to false), server.db.t("users").getValue(1)["notify"].obj()["2"])
    // Unfollowing brings the count back to 0 and the button back to 关注.
    tap("已关注"); waitForText("0 粉丝"); gone("已关注")
    tap("开箱一副降噪耳机"); waitForText("视频详情")
  }

  @Test fun textPostWithImageGoesThroughQiniuAndShowsInTheFeed() {
    start()
    click("创作"); click("文字"); waitForText("发布图文")
    type("周末去爬山了")
    // Answers the image picker with an 8×8 JPEG.
    tap("添加图片"); pick(jpeg("hill.jpg"))
    waitForText("已添加 1 张图片"); settle()
    scrollTo("发布"); tap("发布")
    waitForText("创作中心")
    val post = videos().last()
    assertEquals("周末去爬山了", post["content"])
    // The stored upload matches the picked file byte for byte.
    assertTrue(uploaded((post["images"] as List<*>).single() as String).bytes.contentEquals(File(context.cacheDir, "hill.jpg").readBytes()))
    click("逛逛"); waitForText("周末去爬山了")
  }

  @Test fun cameraPhotoOpensATextPostHoldingIt() {
    openCamera()
    tap("美颜"); waitForText("美颜已开")
    settle(); rule.onNode(shutter).performClick()
    waitForText("发布图文"); waitForText("已添加 1 张图片")
    // The photo was uploaded and its URL is held as the only pending image for the text post.
    assertEquals(1, social.pendingImages.value.size)
    assertTrue(uploaded(social.pendingImages.value.single()).bytes.isNotEmpty())
  }

  @Test fun cameraRecordsWithPauseAndResumeThenPublishesTheVideoWithItsCover() {
    openCamera()
    // Picks a filter before recording.
    click("◇"); click("复古")
    click("分段拍"); rule.onNode(shutter).performClick()
    tap("暂停"); waitForText("继续")
    tap("继续"); waitForText("暂停")
    tap("完成"); waitForText("拍摄完成")
    // Recording leaves exactly one capture_ file; a frame at 1 s gives it a cover.
    frameFor(context.cacheDir.listFiles()!!.single { it.name.startsWith("capture_") })
    tap("发布视频")
    // Waits until the cover's upload URL is set before filling the form.
    waitForText("重新选择视频"); until { social.uploadedCoverUrl.value != null }; settle()
    // Field 0 takes the title and field 1 the description.
    type("第一次拍视频"); type("分段拍的", 1)
    tap("发布"); gone("重新选择视频"); waitForText("分段拍")
    val video = videos().last()
    assertEquals(listOf("第一次拍视频", "video"), listOf(video["title"], video["category"]))
    assertTrue(uploaded(video["cover_url"] as String).bytes.isNotEmpty())
    // A bare lookup checks that the video file was uploaded.
    uploaded(video["video_link"] as String)
  }

  @Test fun cameraMixesTheChosenMusicIntoAPickedVideoBeforeUpload() {
    openCamera()
    // Marker bytes make each source recognizable inside the mixed output.
    val clip = file("clip.mp4", "VIDEO-SAMPLES".toByteArray())
    val song = file("song.m4a", "MUSIC-SAMPLES".toByteArray())
    // The duration is in microseconds, so 2_000_000 is a 2-second clip.
    track(clip, MediaFormat.createVideoFormat("video/avc", 720, 1280).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) })
    track(song, MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 2))
    click("视频"); click("▣"); pick(clip)
    waitForText("拍摄完成")
    click("选音"); pick(song); waitForText("song.m4a"); waitForText("发布音视频")
    click("发布音视频")
    // The mixed file gets its cover frame as soon as the mixer creates it (its name carries the time).
    until { context.cacheDir.listFiles()!!.firstOrNull { it.name.startsWith("mixed_") }?.also(::frameFor) != null }
    waitForText("重新选择视频"); until { social.uploadedCoverUrl.value != null }
    // ISO_8859_1 maps each byte to one character, so the markers can be found in arbitrary bytes.
    val mixed = String(uploaded(social.uploadedVideoUrl.value).bytes, Charsets.ISO_8859_1)
    assertTrue(mixed, mixed.contains("VIDEO-SAMPLES") && mixed.contains("MUSIC-SAMPLES"))
  }

  @Test fun dramaIsPublishedFromTheDramaTabWithItsCover() {
    start()
    // The frame is registered before the pick, so the cover can be taken at once.
    val episode = file("episode.mp4").also(::frameFor)
    click("逛逛"); tap("短剧"); tap("发布短剧")
    waitForText("选择视频"); click("选择视频"); pick(episode)
    waitForText("重新选择视频"); until { social.uploadedCoverUrl.value != null }; settle()
    type("都市逆袭 第 2 集"); type("小哥开店了", 1)
    tap("发布")
    gone("重新选择视频"); waitForText("小哥开店了")
    tap("短剧"); waitForText("小哥开店了")
    val drama = videos().last()
    // Published under the drama category with the typed title.
    assertEquals(listOf("drama", "都市逆袭 第 2 集"), listOf(drama["category"], drama["title"]))
    assertTrue(drama["cover_url"].toString().isNotBlank())
  }

  @Test fun chatWithCustomerServiceAndTheConversationList() {
    start()
    click("消息"); waitForText("平台客服"); settle()
    type("订单什么时候发货")
    tap("发送")
    // The reply is the server's acknowledgement.
    waitForText("订单什么时候发货"); waitForText("客服已收到您的消息")
    back()
    // The conversation list previews the latest reply, which quotes the sent text.
    waitForText("联系平台客服"); waitForText("客服已收到您的消息：「订单什么时候发货」")
    tap("平台客服"); waitForText("订单什么时候发货")
  }

  @Test fun chatOnceSignedOutAsksForLogin() {
    start()
    click("消息"); waitForText("平台客服"); settle()
    // Clearing every session on the server ends the sign-in without the app being told.
    server.db.sessions.clear()
    type("还在吗")
    // The send meets the ended session, unless the open conversation's poll has met it first.
    until { rule.onAllNodesWithText("验证码登录").fetchSemanticsNodes().isNotEmpty() || runCatching { rule.onNodeWithText("发送").performClick() }.let { false } }
  }

  @Test fun dramaEarningsShowTheTotalAndRowsFromTheServer() {
    // User 2, whose earnings rows are seeded.
    start("13800000002")
    click("我的")
    scrollTo("短剧收益")
    tap("短剧收益")
    waitForText("累计收益"); waitForText("¥20.25"); waitForText("2025.0 积分")
  }

  // Rules and error paths these jobs rest on

  @Config(qualifiers = "w320dp-h540dp")
  @Test fun blankCommentIsNotSent() {
    start()
    click("逛逛"); waitForText("今天的脐橙真甜")
    settle(); rule.onAllNodesWithText("0", useUnmergedTree = true)[0].performClick(); settle()
    waitForText("还没有评论")
    // Spaces only.
    type("   ")
    tap("发送")
    waitForText("还没有评论")
    // Nothing reached the comments table.
    assertTrue(server.db.t("comments").isEmpty())
  }

  @Test fun emptyTextPostShowsTheServersRefusal() {
    start()
    click("创作"); click("文字")
    // Publishing with no text shows the server's message, and the page stays open.
    tap("发布")
    waitForText("请输入内容"); waitForText("发布图文")
  }

  @Test fun videoPublishNeedsAnUploadedVideoAndATitle() {
    start()
    click("逛逛"); tap("拍同款")
    waitForText("选择视频")
    type("只有标题")
    // A title alone, with no uploaded video, leaves publishing disabled.
    rule.onNodeWithText("发布").assertIsNotEnabled()
  }

  @Test fun ownAuthorPageOffersPublishingInsteadOfFollowing() {
    start("13800000002")
    click("逛逛"); tap("@小林剧场")
    // The author's own page offers 发布作品, which opens the video form.
    waitForText("ID 2"); tap("发布作品")
    waitForText("选择视频")
  }

  @Test fun aPostPublishedAfterLeavingItsPageDoesNotCloseTheNextTextPost() {
    start()
    click("创作"); click("文字"); waitForText("发布图文")
    type("周末去爬山了"); scrollTo("发布"); settle()
    // The server holds the publish until the user has left the page.
    val release = holdServer()
    click("发布")
    // Leaves the page while the publish request is still held.
    rule.onNodeWithContentDescription("返回").performClick(); rule.waitForIdle()
    // Lets the held request finish after the page has gone.
    release.countDown()
    until { social.publishSuccess.value }
    click("文字"); waitForText("发布图文"); rule.waitForIdle()
    // The new text-post page still shows its form instead of closing on the earlier success.
    rule.onNodeWithText("添加图片").assertExists()
  }

  @Test fun aPublishedVideoDoesNotCloseTheNextTextPost() {
    start()
    val clip = file("clip2.mp4").also(::frameFor)
    click("逛逛"); tap("拍同款"); click("选择视频"); pick(clip)
    waitForText("重新选择视频"); until { social.uploadedCoverUrl.value != null }; settle()
    type("一条视频"); tap("发布")
    // Publishing returns to the feed, where 拍同款 shows again.
    waitForText("拍同款")
    click("创作"); click("文字"); waitForText("发布图文"); rule.waitForIdle()
    // The text-post form stays open even though a video was just published.
    rule.onNodeWithText("添加图片").assertExists()
  }
}
