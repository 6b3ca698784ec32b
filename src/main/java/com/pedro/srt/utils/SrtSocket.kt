/*
 * Wraps a UDP stream socket for SRT traffic: connect before writing or reading, each write sends
 * one packet's data bytes, and each read returns one received buffer.
 */
package com.pedro.srt.utils

import com.pedro.common.socket.base.SocketType
import com.pedro.common.socket.base.StreamSocket
import com.pedro.common.socket.base.UdpStreamSocket
import com.pedro.srt.srt.packets.SrtPacket

class SrtSocket(type: SocketType, host: String, port: Int) {
  private val socket: UdpStreamSocket = StreamSocket.createUdpSocket(
    type,
    host,
    port,
    null,
    1500
  )

  suspend fun connect() {
    socket.connect()
  }

  suspend fun close() {
    socket.close()
  }

  val isConnected: Boolean
    get() = socket.isConnected

  val isReachable: Boolean
    get() = socket.isReachable

  suspend fun write(srtPacket: SrtPacket) {
    // Only the packet's data bytes are sent; the packet object is not kept.
    socket.write(srtPacket.data)
  }

  suspend fun readBuffer(): ByteArray {
    return socket.read()
  }
}
