// Stand-in for the RootEncoder library (no real camera/encoder): record status and its listener.
package com.pedro.library.base.recording

interface RecordController {
  interface Listener {
    fun onStatusChange(status: Status)
  }

  enum class Status { STARTED, STOPPED, RECORDING, PAUSED, RESUMED }
}
