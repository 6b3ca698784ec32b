/*
 * Backs the social screens (video feed, live rooms, comments, author pages, storefront, creator
 * application and notifications) through public MutableStateFlow fields that the action methods
 * overwrite with server results. Nearly every action runs inside the base class's request wrapper,
 * makes one call through the repository and then reloads the affected object or list, so the flows
 * hold what the server returns rather than local edits. Media goes through uploadToQiniu: it picks
 * a MIME type and extension, fetches an upload credential from the API, then streams the content
 * from the ContentResolver on the IO dispatcher. A video upload also grabs a frame, caps its
 * longest side at 1280 pixels and uploads it as the cover, and every upload clears uploadStatus in
 * a finally block.
 */
package com.torlarix.android.ui

import android.content.ContentResolver
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

import androidx.lifecycle.viewModelScope

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.AuthorProfileData
import com.torlarix.android.data.CommentItem
import com.torlarix.android.data.FeatureSettings
import com.torlarix.android.data.LiveMessage
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.Product
import com.torlarix.android.data.QiniuUploader
import com.torlarix.android.data.SocialNotification
import com.torlarix.android.data.StorefrontData
import com.torlarix.android.data.VideoItem

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Takes its repository and session from the container for the base class, and its API client and
 * application context for its own calls.
 */
class SocialViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    internal val api = container.api
    private val context = container.applicationContext
    /**
     * One uploader instance is shared by every image, ID card, video and cover upload.
     */
    private val qiniuUploader = QiniuUploader()
    val videos = MutableStateFlow<List<VideoItem>>(emptyList())
    val liveRooms = MutableStateFlow<List<LiveRoom>>(emptyList())
    val currentVideo = MutableStateFlow<VideoItem?>(null)
    val currentLive = MutableStateFlow<LiveRoom?>(null)
    val liveMessages = MutableStateFlow<List<LiveMessage>>(emptyList())
    val liveProductOptions = MutableStateFlow<List<Product>>(emptyList())
    val storefront = MutableStateFlow<StorefrontData?>(null)
    /**
     * The video and cover URLs are both nulled at the start of each video upload, so a screen
     * never pairs a new video with an old cover.
     */
    val uploadedVideoUrl = MutableStateFlow<String?>(null)
    val uploadedCoverUrl = MutableStateFlow<String?>(null)
    val uploadStatus = MutableStateFlow<String?>(null)
    val features = MutableStateFlow(FeatureSettings())
    val publishSuccess = MutableStateFlow(false)
    /**
     * Grows by one URL per successful uploadImage, so uploading the same picture twice lists it
     * twice; only applyCreator empties it.
     */
    val pendingImages = MutableStateFlow<List<String>>(emptyList())
    /**
     * An empty string means that side of the ID card has not been uploaded; applyCreator resets
     * both sides to empty after a successful application.
     */
    val idCardFront = MutableStateFlow("")
    val idCardBack = MutableStateFlow("")
    val lastUploadedImage = MutableStateFlow<String?>(null)
    val createdLiveId = MutableStateFlow<Long?>(null)
    val creatorStatus = MutableStateFlow<Map<String, Any?>>(emptyMap())
    val moderationMessage = MutableStateFlow<String?>(null)
    val comments = MutableStateFlow<List<CommentItem>>(emptyList())
    val authorProfile = MutableStateFlow<AuthorProfileData?>(null)
    val shareUrl = MutableStateFlow<String?>(null)
    val notifications = MutableStateFlow<List<SocialNotification>>(emptyList())
    val unreadNotifications = MutableStateFlow(0L)

    /**
     * Runs outside the request wrapper: runCatching swallows any failure, so features keeps its
     * previous value, which starts as a default FeatureSettings().
     */
    fun loadFeatures() {
        viewModelScope.launch {
            runCatching { repository.request { featuresRequest(this@SocialViewModel) } }
                .onSuccess { features.value = it }
        }
    }

    fun uploadVideo(uri: Uri, resolver: ContentResolver) = request {
        try {
            uploadedVideoUrl.value = null
            uploadedCoverUrl.value = null
            uploadStatus.value = "正在上传视频到七牛云"
            // The video URL is published before the cover exists, so if cover extraction or its
            // upload fails, uploadedVideoUrl stays set while uploadedCoverUrl stays null.
            uploadedVideoUrl.value = uploadToQiniu(uri, resolver, "video")
            uploadStatus.value = "正在生成并上传视频封面"
            // Decoding a frame and encoding the JPEG are blocking, so they run on the IO
            // dispatcher.
            val coverFile = withContext(Dispatchers.IO) { createVideoCover(uri) }
            try {
                uploadedCoverUrl.value = uploadToQiniu(Uri.fromFile(coverFile), resolver, "image")
            } finally {
                // The temp cover is deleted whether its upload succeeds or throws.
                coverFile.delete()
            }
        } finally {
            uploadStatus.value = null
        }
    }
    fun uploadImage(uri: Uri, resolver: ContentResolver) = request {
        try {
            uploadStatus.value = "正在上传图片到七牛云"
            // The same URL is both recorded as the latest image and appended to pendingImages.
            lastUploadedImage.value = uploadToQiniu(uri, resolver, "image")
                .also { pendingImages.value = pendingImages.value + it }
        } finally {
            uploadStatus.value = null
        }
    }
    fun uploadIdCard(uri: Uri, resolver: ContentResolver, front: Boolean) = request {
        try {
            uploadStatus.value = if (front) "正在上传身份证人像面" else "正在上传身份证国徽面"
            // The returned URL is kept only in the flow for the chosen side.
            uploadToQiniu(uri, resolver, "image")
                .also { if (front) idCardFront.value = it else idCardBack.value = it }
        } finally {
            uploadStatus.value = null
        }
    }

    private suspend fun uploadToQiniu(uri: Uri, resolver: ContentResolver, type: String): String {
        // When the resolver reports no type, the fallback follows the upload kind: image/jpeg for
        // images and video/mp4 for everything else.
        val contentType = resolver.getType(uri) ?: if (type == "image") "image/jpeg" else "video/mp4"
        // Takes the subtype and normalises it, for example image/jpeg gives jpg and
        // video/quicktime gives mov; a type with no slash falls back to jpg or mp4 according to
        // the upload kind, not to the type string.
        val extension = contentType.substringAfter('/', if (type == "image") "jpg" else "mp4")
            .lowercase(Locale.ROOT)
            .let { if (it == "jpeg") "jpg" else it }
            .let { if (it == "quicktime") "mov" else if (it == "x-m4v") "m4v" else if (it == "x-png") "png" else it }
        // A fresh credential is requested for every upload, keyed by kind and extension.
        val credential = repository.request { api.qiniuCredential(type, extension) }
        return withContext(Dispatchers.IO) {
            // The multipart filename is built from the kind and extension, such as image.jpg or
            // video.mov.
            qiniuUploader.upload(credential, uploadPart(uri, resolver, contentType, "$type.$extension"))
        }
    }

    internal fun createVideoCover(uri: Uri): File {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // Asks for the sync frame nearest 1,000,000 microseconds (one second in), then falls
            // back to the retriever's default frame, then fails.
            val frame = retriever.getFrameAtTime(1_000_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: retriever.getFrameAtTime()
                ?: throw IllegalArgumentException("无法从视频中截取封面")
            // Only shrinks, never enlarges: a 1920x1080 frame gives scale 1280/1920 ≈ 0.667 and
            // becomes 1280x720, while a 640x360 frame keeps scale 1 and is written as is.
            val scale = min(1f, 1280f / max(frame.width, frame.height))
            val output = if (scale < 1f) Bitmap.createScaledBitmap(
                frame,
                (frame.width * scale).toInt(),
                (frame.height * scale).toInt(),
                true
            ) else frame
            return File.createTempFile("video-cover-", ".jpg", context.cacheDir).apply {
                // The cover is written as a JPEG at quality 88 into a temp file under the cache
                // directory.
                outputStream().buffered().use { output.compress(Bitmap.CompressFormat.JPEG, 88, it) }
                // The scaled copy is recycled only when it is a separate bitmap, and the source
                // frame is recycled after it.
                if (output !== frame) output.recycle()
                frame.recycle()
            }
        } catch (error: Exception) {
            // Every failure, including the no-frame case above, is rethrown as
            // IllegalArgumentException with the cause's message where one exists.
            throw IllegalArgumentException(error.message ?: "无法从视频中截取封面", error)
        } finally {
            // The retriever is released on success and failure alike.
            retriever.release()
        }
    }

    private fun uploadPart(
        uri: Uri,
        resolver: ContentResolver,
        mime: String,
        filename: String
    ): MultipartBody.Part {
        val type = mime.toMediaType()
        // Streams the content straight from the resolver when the request is written
        val body = object : RequestBody() {
            override fun contentType() = type

            override fun writeTo(sink: BufferedSink) {
                // The stream is opened anew on each writeTo, so a body written twice reads the
                // content twice; no content length is given, so the size is unknown to the
                // request.
                val input = resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                input.source().use { sink.writeAll(it) }
            }
        }
        // The server receives the content under the form field named file.
        return MultipartBody.Part.createFormData("file", filename, body)
    }

    fun loadVideos(tab: String = "recommend") = request {
        videos.value = repository.request { loadVideos(api, tab) }.list
    }
    fun loadVideo(id: Long) = request { currentVideo.value = repository.request { loadVideo(api, id) } }
    fun publishVideo(title: String, videoUrl: String, coverUrl: String, content: String) = request {
        repository.request { createVideoPost(title, videoUrl, coverUrl, content) }
        videos.value = repository.request { fetchVideosAfterVideoPost() }.list
        // publishSuccess is set only after the post and the reload both succeed, and nothing here
        // sets it back to false.
        publishSuccess.value = true
    }
    fun publishDrama(title: String, videoUrl: String, coverUrl: String, content: String) = request {
        repository.request { publishDrama(api, title, videoUrl, coverUrl, content) }
        videos.value = repository.request { fetchDramaVideos() }.list
        publishSuccess.value = true
    }
    fun publishText(content: String) = request {
        repository.request { createTextPost(content) }
        videos.value = repository.request { fetchVideosAfterTextPost() }.list
        publishSuccess.value = true
    }
    fun likeVideo(id: Long, liked: Boolean) = request {
        // `liked` is the state asked for, so true sends a like and false an unlike.
        repository.request { likeVideoRequest(this@SocialViewModel, id, liked) }
        // After the like request, both the open video and the video list are reloaded.
        currentVideo.value = repository.request { videoRequest(this@SocialViewModel, id) }
        videos.value = repository.request { videosRequest(this@SocialViewModel) }.list
    }
    fun loadLiveRooms(recommended: Boolean = false) = request {
        // The recommended view keeps only rooms with status 1 in server order; otherwise every
        // room is kept, sorted by compareLiveRoomsByStatusDescending with
        // thenByLiveRoomIdDescending breaking ties.
        liveRooms.value = repository.request { loadLiveRooms(api, recommended) }.list.let { rooms ->
            if (recommended) rooms.filter { it.status == 1 }
            else rooms.sortedWith(Comparator(::compareLiveRoomsByStatusDescending).thenByLiveRoomIdDescending())
        }
    }
    fun searchLiveRooms(keyword: String) = request {
        // Search results keep only rooms with status 1, highest viewer count first.
        liveRooms.value = repository.request { searchLiveRoomsRequest(keyword) }.list
            .filter { it.status == 1 }
            .sortedByDescending { it.viewers }
    }
    // Loads beside the others: a live page's room must not be dropped behind the room list's refresh.
    // Loads may finish out of order, so only the room asked for last is kept.
    private var liveRoomId = 0L
    fun loadLiveRoom(id: Long) = request(concurrent = true) {
        // Set before either load starts: if room 5 is requested and then room 7, and room 5
        // finishes last, liveRoomId is already 7, so room 5's data is discarded.
        liveRoomId = id
        val room = repository.request { loadLiveRoom(api, id) }
        // The room and its messages load one after the other, so if either call fails, neither
        // flow is updated.
        val messages = repository.request { loadLiveMessages(api, id) }
        if (liveRoomId == id) { currentLive.value = room; liveMessages.value = messages }
    }
    fun loadCreatorStatus() = request { creatorStatus.value = repository.request { creatorStatusRequest(this@SocialViewModel) } }
    fun applyCreator(realName: String, phone: String, idCard: String, category: String, declaration: Boolean) = request {
        creatorStatus.value = repository.request { sendCreatorApplication(realName, phone, idCard, category, declaration) }
        // The uploaded images and both ID card sides are cleared only after the application call
        // succeeds.
        pendingImages.value = emptyList()
        idCardFront.value = ""
        idCardBack.value = ""
    }
    fun createLive(commerce: Boolean = false, checks: Map<String, Boolean> = emptyMap()) = request {
        // Both values are cleared first, so a failed creation leaves no earlier room id or room
        // behind.
        createdLiveId.value = null
        currentLive.value = null
        createdLiveId.value = repository.request { CreateLiveRequest(this@SocialViewModel, commerce, checks)() }.roomId
    }

    fun uploadModerationFrame(id: Long, bitmap: Bitmap) {
        // Runs on the IO dispatcher outside the request wrapper, so this method sets no status and
        // handles no errors itself.
        viewModelScope.launch(Dispatchers.IO) { ModerationFrameUpload(bitmap, this@SocialViewModel, id).run() }
    }
    // Never dropped: the broadcast reports its start and end while other calls may be running.
    fun changeLiveStatus(id: Long, start: Boolean) = request(concurrent = true) {
        repository.requestMessage { sendLiveStatus(start, id) }
        // After the status change, the room and the room list are both reloaded.
        currentLive.value = repository.request { fetchRoomAfterStatusChange(id) }
        liveRooms.value = repository.request { fetchRoomsAfterStatusChange() }.list
    }
    fun sendLiveMessage(id: Long, content: String) = request {
        repository.requestMessage { SendLiveMessageCall(this@SocialViewModel, id, content)() }
        liveMessages.value = repository.request { LiveMessagesCall(this@SocialViewModel, id)() }
    }
    fun likeLive(id: Long) = request {
        repository.requestMessage { likeLiveRequest(this@SocialViewModel, id) }
        currentLive.value = repository.request { liveRoomRequest(this@SocialViewModel, id) }
    }
    fun updateLiveSettings(id: Long, settings: Map<String, Any>) = request {
        currentLive.value = repository.request { UpdateLiveSettingsRequest(this@SocialViewModel, id, settings)() }
    }
    fun switchLiveMode(id: Long, mode: String, wasStreaming: Boolean) = request {
        // The mode switch call is made directly rather than through repository.request.
        SwitchLiveModeCall(this@SocialViewModel, wasStreaming, id, mode)()
        // The restart is launched as its own concurrent request rather than awaited inside this
        // one.
        if (wasStreaming) changeLiveStatus(id, true)
    }
    fun updateLiveLocation(id: Long, latitude: Double, longitude: Double) = request {
        // The stored location comes from the resolved place, not from the raw latitude and
        // longitude passed in.
        val place = repository.request { TaxiLocationRequest(this@SocialViewModel, latitude, longitude)() }
        // The place resolved from the coordinates is what gets sent with the update.
        currentLive.value = repository.request { UpdateLiveLocationRequest(this@SocialViewModel, id, place)() }
    }
    fun loadLiveProductOptions() = request {
        liveProductOptions.value = repository.request { recommendedProductsRequest(this@SocialViewModel) }.list
    }
    fun addLiveProduct(id: Long, productId: Long) = request {
        repository.requestMessage { sendLiveProductAdd(id, productId) }
        // The room is reloaded so its product list reflects the addition.
        currentLive.value = repository.request { fetchRoomAfterProductAdd(id) }
    }
    fun deleteLiveProduct(id: Long, productId: Long) = request {
        repository.requestMessage { DeleteLiveProductFetch(this@SocialViewModel, id, productId)() }
        currentLive.value = repository.request { LiveRoomFetch(this@SocialViewModel, id)() }
    }
    fun loadStorefront(uid: Long) = request { storefront.value = repository.request { loadStorefront(api, uid) } }
    fun saveStorefront(uid: Long, name: String, avatar: String, description: String) = request {
        storefront.value = repository.request { saveStorefront(name, avatar, description) }
    }
    fun changeStorefrontProduct(uid: Long, productId: Long, add: Boolean) = request {
        repository.requestMessage { sendStorefrontProductChange(add, productId) }
        // The storefront is reloaded for the given uid after the add or removal.
        storefront.value = repository.request { ChangeStorefrontProductFetch(this@SocialViewModel, uid)() }
    }
    fun loadComments(id: Long) = request { comments.value = repository.request { commentsRequest(this@SocialViewModel, id) } }
    fun addComment(id: Long, content: String) = request {
        repository.request { sendComment(id, content) }
        comments.value = repository.request { fetchCommentsAfterComment(id) }
        // The video is reloaded after the comment list, so its own data follows the new comment.
        currentVideo.value = repository.request { fetchVideoAfterComment(id) }
    }
    fun collectVideo(id: Long, collected: Boolean) = request {
        // `collected` is the state asked for, so false removes the video from the collection.
        repository.request { CollectVideoRequest(this@SocialViewModel, id, collected)() }
        currentVideo.value = repository.request { CollectVideoDetailFetch(this@SocialViewModel, id)() }
    }
    fun loadAuthor(uid: Long) = request { authorProfile.value = repository.request { authorProfileRequest(this@SocialViewModel, uid) } }
    fun followAuthor(uid: Long, following: Boolean) = request {
        // `following` is the state asked for, so false unfollows.
        repository.request { FollowAuthorRequest(this@SocialViewModel, uid, following)() }
        authorProfile.value = repository.request { AuthorProfileFetch(this@SocialViewModel, uid)() }
    }
    fun followLiveAuthor(uid: Long, following: Boolean) = request {
        repository.request { FollowLiveAuthorRequest(this@SocialViewModel, uid, following)() }
        // The room is refreshed only when one is already loaded.
        currentLive.value?.let { currentLive.value = repository.request { LiveRoomCall(this@SocialViewModel, it)() } }
    }
    fun updateAuthorNotifications(uid: Long, video: Boolean, live: Boolean) = request {
        repository.request { UpdateAuthorNotificationsCall(this@SocialViewModel, uid, video, live)() }
        // The profile is reloaded only when the one on screen belongs to this uid.
        authorProfile.value?.takeIf { it.user.uid == uid }?.let {
            authorProfile.value = repository.request { AuthorProfileCall(this@SocialViewModel, uid)() }
        }
        // The same check applies to the open live room, matched by its uid.
        currentLive.value?.takeIf { it.uid == uid }?.let {
            currentLive.value = repository.request { RefreshLiveRoom(this@SocialViewModel, it)() }
        }
    }
    // Loads beside the others: opening a notification starts its video or room load at once.
    fun loadNotifications() = request(concurrent = true) {
        notifications.value = repository.request { loadNotifications(api) }.list
        // A count missing from the reply is treated as zero.
        unreadNotifications.value = repository.request { loadUnreadNotifications(api) }["count"] ?: 0L
    }
    fun readNotification(id: Long) = request(concurrent = true) {
        repository.requestMessage { markNotificationRead(id) }
        // Only the matching notification gets a read time, and one that already has a read time
        // keeps it; the unread count then comes from the server.
        notifications.value = notifications.value.map { if (it.id == id) it.copy(readTime = it.readTime ?: readNow()) else it }
        unreadNotifications.value = repository.request { fetchUnreadNotifications() }["count"] ?: 0L
    }
    fun readAllNotifications() = request {
        repository.requestMessage { markAllNotificationsRead() }
        // Every notification without a read time gets the current local time, while existing read
        // times are kept.
        notifications.value = notifications.value.map { it.copy(readTime = it.readTime ?: readNow()) }
        // The unread count is set to zero locally, with no call to the server to confirm it.
        unreadNotifications.value = 0
    }
    fun shareVideo(id: Long) = request {
        shareUrl.value = repository.request { ShareVideoCall(this@SocialViewModel, id)() }.shareUrl
        // The video is reloaded after sharing, separately from the share URL.
        currentVideo.value = repository.request { loadVideo(api, id) }
    }
    // A notification read here carries the time it was read, as read_time does from the server.
    private fun readNow() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date())
}
