// Stand-in for the RootEncoder library (no real camera/encoder): the stream's connection callbacks.
package com.pedro.common

interface ConnectChecker {
  fun onConnectionStarted(url: String)
  fun onConnectionSuccess()
  fun onConnectionFailed(reason: String)
  fun onNewBitrate(bitrate: Long) {}
  fun onDisconnect()
  fun onAuthError()
  fun onAuthSuccess()
}
