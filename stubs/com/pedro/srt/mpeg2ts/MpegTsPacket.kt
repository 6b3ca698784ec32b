// Stand-in for the RootEncoder library (no real camera/encoder): an MPEG-TS packet as its bytes.
package com.pedro.srt.mpeg2ts

class MpegTsPacket(val buffer: ByteArray)
