// Stand-in for the RootEncoder library (no real camera/encoder): an SRT packet as its serialized bytes.
package com.pedro.srt.srt.packets

class SrtPacket(val data: ByteArray)
