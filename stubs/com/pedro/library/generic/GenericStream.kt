// Stand-in for the RootEncoder library (no real camera/encoder): keeps the state, only opens a TCP connection.
package com.pedro.library.generic

import android.content.Context
import android.view.SurfaceView
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.sources.audio.AudioSource
import com.pedro.encoder.input.sources.video.VideoSource
import com.pedro.library.base.recording.RecordController
import com.pedro.library.view.GlStreamInterface
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import kotlin.concurrent.thread

class GenericStream(
  context: Context, private val connectChecker: ConnectChecker, val videoSource: VideoSource, val audioSource: AudioSource
) {
  @get:JvmName("glInterface")
  val glInterface = GlStreamInterface()
  var isOnPreview = false
    private set
  var isStreaming = false
    private set
  var isRecording = false
    private set
  @Volatile private var socket: Socket? = null
  private var recordListener: RecordController.Listener? = null

  fun getGlInterface(): GlStreamInterface = glInterface

  /**
   * Always reports success and ignores every argument, whereas the library returns false when its
   * encoder cannot be prepared.
   */
  fun prepareVideo(width: Int, height: Int, bitrate: Int, rotation: Int = 0): Boolean = true

  fun prepareAudio(sampleRate: Int, isStereo: Boolean, bitrate: Int): Boolean = true

  fun setVideoBitrateOnFly(bitrate: Int) {}

  fun startPreview(surfaceView: SurfaceView) {
    isOnPreview = true
  }

  fun stopPreview() {
    isOnPreview = false
  }

  fun startStream(url: String) {
    isStreaming = true
    connectChecker.onConnectionStarted(url)
    val s = Socket().also { socket = it }
    thread {
      try {
        val uri = URI(url)
        val port = if (uri.port != -1) uri.port else DEFAULT_PORTS.getValue(uri.scheme)
        s.connect(InetSocketAddress(uri.host, port), 5000)
        // Success here means only that TCP connected, whereas the library reports it after the
        // stream protocol's handshake.
        connectChecker.onConnectionSuccess()
      } catch (e: Exception) {
        if (socket === s) connectChecker.onConnectionFailed(e.message ?: e.toString())
      }
    }
  }

  fun stopStream() {
    isStreaming = false
    socket?.close()
    socket = null
    connectChecker.onDisconnect()
  }

  fun startRecord(path: String, listener: RecordController.Listener) {
    // Writes an empty file and reports both states at once; nothing is ever muxed.
    File(path).writeBytes(ByteArray(0))
    recordListener = listener
    isRecording = true
    listener.onStatusChange(RecordController.Status.STARTED)
    listener.onStatusChange(RecordController.Status.RECORDING)
  }

  fun pauseRecord() {
    recordListener?.onStatusChange(RecordController.Status.PAUSED)
  }

  fun resumeRecord() {
    recordListener?.onStatusChange(RecordController.Status.RESUMED)
  }

  fun stopRecord() {
    isRecording = false
    recordListener?.onStatusChange(RecordController.Status.STOPPED)
    recordListener = null
  }

  fun release() {
    if (isStreaming) stopStream()
    if (isRecording) stopRecord()
    stopPreview()
  }

  private companion object {
    val DEFAULT_PORTS = mapOf("rtmp" to 1935, "rtmps" to 443, "rtsp" to 554, "rtsps" to 443, "srt" to 8888, "udp" to 8888)
  }
}
