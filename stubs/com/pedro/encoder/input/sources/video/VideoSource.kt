// Stand-in for the RootEncoder library (no real camera/encoder): video sources that capture nothing.
package com.pedro.encoder.input.sources.video

import android.content.Context
import android.media.projection.MediaProjection
import com.pedro.encoder.input.video.CameraCallbacks
import com.pedro.encoder.input.video.CameraHelper

abstract class VideoSource

class Camera2Source(context: Context) : VideoSource() {
  var facing = CameraHelper.Facing.BACK
    private set
  private var callback: CameraCallbacks? = null

  fun setCameraCallback(callback: CameraCallbacks?) {
    this.callback = callback
  }

  /**
   * Only flips facing and reports it, whereas RootEncoder switches the actual camera device.
   */
  fun switchCamera() {
    facing = if (facing == CameraHelper.Facing.BACK) CameraHelper.Facing.FRONT else CameraHelper.Facing.BACK
    callback?.onCameraChanged(facing)
  }
}

class ScreenSource(context: Context, val mediaProjection: MediaProjection) : VideoSource()

class NoVideoSource : VideoSource()
