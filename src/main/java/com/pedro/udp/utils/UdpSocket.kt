/*
 * Wraps a UDP stream socket that carries MPEG-TS packets, using the UDP mode chosen by the caller;
 * callers connect, write packets, read raw buffers and close when done.
 */
package com.pedro.udp.utils

import com.pedro.common.socket.base.SocketType
import com.pedro.common.socket.base.StreamSocket
import com.pedro.common.socket.base.UdpStreamSocket
import com.pedro.common.socket.base.UdpType
import com.pedro.srt.mpeg2ts.MpegTsPacket

class UdpSocket(type: SocketType, host: String, udpType: UdpType, port: Int) {
  private val socket: UdpStreamSocket =
    StreamSocket.createUdpSocket(type, host, port, null, 188, udpType)

  suspend fun connect() {
    socket.connect()
  }

  suspend fun close() {
    socket.close()
  }

  suspend fun isConnected(): Boolean = socket.isConnected

  val isReachable: Boolean
    get() = socket.isReachable

  /** Writes the packet buffer and returns the number of bytes sent. */
  suspend fun write(mpegTsPacket: MpegTsPacket): Int {
    val buffer = mpegTsPacket.buffer
    socket.write(buffer)
    // The returned count is the buffer length, taken after write returns; it is not a byte count
    // reported by the socket.
    return buffer.size
  }

  suspend fun readBuffer(): ByteArray {
    return socket.read()
  }
}
