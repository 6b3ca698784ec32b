// Stand-in for the RootEncoder library (no real camera/encoder): camera callbacks and facing.
package com.pedro.encoder.input.video

interface CameraCallbacks {
  fun onCameraChanged(facing: CameraHelper.Facing)
  fun onCameraOpened()
  fun onCameraDisconnected()
  fun onCameraError(error: String)
}

object CameraHelper {
  enum class Facing { BACK, FRONT }
}
