// Stand-in for the RootEncoder library (no real camera/encoder): audio sources that record nothing.
package com.pedro.encoder.input.sources.audio

abstract class AudioSource

class MicrophoneSource : AudioSource() {
  var isMuted = false
    private set

  fun mute() {
    isMuted = true
  }

  fun unMute() {
    isMuted = false
  }
}
