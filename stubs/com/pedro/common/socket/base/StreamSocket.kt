// Stand-in for the RootEncoder library (no real camera/encoder): a plain java.net UDP socket.
package com.pedro.common.socket.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

enum class SocketType { KTOR, JAVA }

enum class UdpType { UNICAST, MULTICAST, BROADCAST }

object StreamSocket {
  /**
   * type is ignored here and every call gets this java.net socket, whereas RootEncoder picks a
   * Ktor or Java implementation from it.
   */
  fun createUdpSocket(
    type: SocketType, host: String, port: Int, sourcePort: Int?, receiveSize: Int?, udpType: UdpType = UdpType.UNICAST
  ): UdpStreamSocket = UdpStreamSocket(host, port, sourcePort, receiveSize, udpType)
}

class UdpStreamSocket(
  private val host: String, private val port: Int, private val sourcePort: Int?,
  private val receiveSize: Int?, private val udpType: UdpType
) {
  @Volatile private var socket: DatagramSocket? = null

  val isConnected: Boolean
    get() = socket?.isConnected == true

  val isReachable: Boolean
    get() = socket?.inetAddress?.isReachable(5000) == true

  suspend fun connect() = withContext(Dispatchers.IO) {
    val address = InetSocketAddress(host, port)
    socket = DatagramSocket(sourcePort ?: 0).apply {
      broadcast = udpType == UdpType.BROADCAST
      soTimeout = 5000
      connect(address)
    }
  }

  suspend fun close() = withContext(Dispatchers.IO) {
    socket?.close()
    socket = null
  }

  suspend fun write(bytes: ByteArray) = withContext(Dispatchers.IO) {
    socket?.send(DatagramPacket(bytes, bytes.size))
  }

  suspend fun read(): ByteArray = withContext(Dispatchers.IO) {
    val socket = socket ?: throw IOException("read with socket closed, connect socket first")
    val packet = DatagramPacket(ByteArray(receiveSize ?: 65507), receiveSize ?: 65507)
    socket.receive(packet)
    packet.data.copyOf(packet.length)
  }
}
