package com.torlarix.android.data

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer

// Puts the chosen music under a video without re-encoding: the video track is copied as it is and
// the music's first audio track (which must be MP4-compatible, e.g. AAC) replaces the sound, cut at
// the video's length. Returns the Uri of the mixed mp4 in the cache directory.
object VideoMusicMixer {
    suspend fun mix(context: Context, video: Uri, audio: Uri): Uri = withContext(Dispatchers.IO) {
        val out = File(context.cacheDir, "mixed_${System.currentTimeMillis()}.mp4")
        val videoIn = MediaExtractor().apply { setDataSource(context, video, null) }
        val audioIn = MediaExtractor().apply { setDataSource(context, audio, null) }
        val muxer = MediaMuxer(out.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            val videoTrack = selectTrack(videoIn, "video/")
            val audioTrack = selectTrack(audioIn, "audio/")
            val videoFormat = videoIn.getTrackFormat(videoTrack)
            val outVideo = muxer.addTrack(videoFormat)
            val outAudio = muxer.addTrack(audioIn.getTrackFormat(audioTrack))
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION))
            muxer.start()
            copy(videoIn, muxer, outVideo, Long.MAX_VALUE)
            copy(audioIn, muxer, outAudio, if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) videoFormat.getLong(MediaFormat.KEY_DURATION) else Long.MAX_VALUE)
            muxer.stop()
        } finally {
            muxer.release()
            videoIn.release()
            audioIn.release()
        }
        Uri.fromFile(out)
    }

    private fun selectTrack(extractor: MediaExtractor, mime: String): Int =
        ((0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(mime) == true }
            ?: throw IllegalArgumentException(if (mime == "audio/") "所选音乐无法读取" else "视频无法读取")).also { extractor.selectTrack(it) }

    private fun copy(extractor: MediaExtractor, muxer: MediaMuxer, track: Int, endUs: Long) {
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0 || extractor.sampleTime > endUs) break
            val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            info.set(0, size, extractor.sampleTime, flags)
            muxer.writeSampleData(track, buffer, info)
            extractor.advance()
        }
    }
}
