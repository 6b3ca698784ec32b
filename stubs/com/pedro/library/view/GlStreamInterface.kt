// Stand-in for the RootEncoder library (no real camera/encoder): keeps the GL settings, draws nothing.
package com.pedro.library.view

import android.graphics.Bitmap
import com.pedro.encoder.input.gl.render.filters.BaseFilterRender

class GlStreamInterface {
  var filters: List<BaseFilterRender> = emptyList()
    private set
  var autoHandleOrientation = false
    private set
  var previewWidth = 0
    private set
  var previewHeight = 0
    private set

  fun setFilter(filter: BaseFilterRender) {
    filters = listOf(filter)
  }

  fun clearFilters() {
    filters = emptyList()
  }

  fun setAutoHandleOrientation(enabled: Boolean) {
    autoHandleOrientation = enabled
  }

  fun setPreviewResolution(width: Int, height: Int) {
    previewWidth = width
    previewHeight = height
  }

  /**
   * A blank 16×16 bitmap at once; the library captures the next rendered frame.
   */
  fun takePhoto(callback: (Bitmap) -> Unit) = callback(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
}
