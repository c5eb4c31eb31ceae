package okio

import bytestring.Util
import java.security.MessageDigest

/**
 * Byte string split across several arrays. Example: slices of 3 and 5 bytes starting at 2 and 0
 * give directory [3, 8, 2, 0] and size 8.
 */
class z_2(
    segments: Array<ByteArray>,
    directory: IntArray
) : h_2(h_2.g.j()) {

    @Transient
    private val h: Array<ByteArray> = segments

    // First the cumulative end offset of each segment, then the start position inside each segment.
    @Transient
    private val i: IntArray = directory

    /**
     * Flat copy of all bytes, used by the methods that simply delegate to an ordinary h_2.
     */
    private fun G() = h_2(F())

    override fun A(): h_2 = G().A()

    /**
     * Each slice touched by the range becomes its own x_2, appended at the tail of the buffer's
     * circular list.
     */
    override fun C(buffer: e_2, offset: Int, byteCount: Int) {
        var pos = offset
        val endIndex = offset + byteCount
        var segment = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (segment == 0) 0 else D()[segment - 1]
            val segmentSize = D()[segment] - segmentOffset
            val segmentPos = D()[E().size + segment]
            // Clamps the chunk to whichever comes first, the range end or this segment's end.
            val count = minOf(endIndex, segmentSize + segmentOffset) - pos
            val offset2 = segmentPos + (pos - segmentOffset)
            val s = x_2(E()[segment], offset2, offset2 + count, true, false)
            val head = buffer.b
            // With an empty buffer, the first segment links to itself in both directions.
            if (head == null) {
                s.g = s
                s.f = s
                buffer.b = s
            } else {
                // head.g is the last segment, so the new one goes after it.
                head.g!!.c(s)
            }
            pos += count
            segment++
        }
        // The size is updated once, after all segments are linked.
        buffer.p(buffer.q() + byteCount)
    }

    fun D(): IntArray = this.i

    fun E(): Array<ByteArray> = this.h

    fun F(): ByteArray {
        val result = ByteArray(y())
        val segmentsLength = E().size
        var i = 0
        var segmentOffset = 0
        var pos = 0
        while (i < segmentsLength) {
            val segmentPos = D()[segmentsLength + i]
            val nextSegmentOffset = D()[i]
            val data = E()[i]
            val byteCount = nextSegmentOffset - segmentOffset
            data.copyInto(result, pos, segmentPos, segmentPos + byteCount)
            pos += byteCount
            i++
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    override fun e(): String = G().e()

    /**
     * Compares content, not segmentation, so instances split differently can still be equal.
     */
    override fun equals(other: Any?): Boolean = other === this || (other is h_2
            && other.y() == y()
            && s(0, other, 0, y()))

    override fun g(algorithm: String): h_2 {
        val digest = MessageDigest.getInstance(algorithm)
        val segmentsLength = E().size
        var slotOffset = 0
        var segmentOffset = 0
        while (slotOffset < segmentsLength) {
            val segmentPos = D()[segmentsLength + slotOffset]
            val nextSegmentOffset = D()[slotOffset]
            digest.update(E()[slotOffset], segmentPos, nextSegmentOffset - segmentOffset)
            slotOffset++
            segmentOffset = nextSegmentOffset
        }
        val digestBytes = digest.digest()
        return h_2(digestBytes)
    }

    override fun hashCode(): Int {
        // A cached value of 0 means "not computed", so content that hashes to 0 is rehashed on
        // each call.
        var result = k()
        if (result == 0) {
            val segmentsLength = E().size
            var segment = 0
            result = 1
            var segmentOffset = 0
            while (segment < segmentsLength) {
                var pos = D()[segmentsLength + segment]
                val nextSegmentOffset = D()[segment]
                val data = E()[segment]
                val limit = nextSegmentOffset - segmentOffset + pos
                while (pos < limit) {
                    // Bytes are added as signed values.
                    result = result * 31 + data[pos]
                    pos++
                }
                segment++
                segmentOffset = nextSegmentOffset
            }
            u(result)
        }
        return result
    }

    override fun l(): Int {
        // The last cumulative offset is the total size, so at least one segment is required.
        return D()[E().size - 1]
    }

    override fun n(): String = G().n()

    override fun o(): ByteArray = F()

    override fun p(pos: Int): Byte {
        b_2.b(D()[E().size - 1].toLong(), pos.toLong(), 1L)
        val segment = Util.segmentIndex(this, pos)
        val segmentOffset = if (segment == 0) 0 else D()[segment - 1]
        val segmentPos = D()[E().size + segment]
        return E()[segment][(pos - segmentOffset) + segmentPos]
    }

    override fun s(offset: Int, other: h_2, otherOffset: Int, byteCount: Int): Boolean {
        // An out-of-range request returns false rather than throwing.
        if (offset < 0 || offset > y() - byteCount) {
            return false
        }
        var pos = offset
        val endIndex = byteCount + offset
        var otherOffset2 = otherOffset
        var i = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (i == 0) 0 else D()[i - 1]
            val segmentSize = D()[i] - segmentOffset
            val segmentPos = D()[E().size + i]
            val limit = minOf(endIndex, segmentSize + segmentOffset) - pos
            // Compares one segment-sized chunk at a time against the other string.
            if (!other.t(otherOffset2, E()[i], segmentPos + (pos - segmentOffset), limit)) {
                return false
            }
            otherOffset2 += limit
            pos += limit
            i++
        }
        return true
    }

    override fun t(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        if (offset < 0 || offset > y() - byteCount || otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }
        var pos = offset
        val endIndex = byteCount + offset
        var otherOffset2 = otherOffset
        var i = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (i == 0) 0 else D()[i - 1]
            val segmentSize = D()[i] - segmentOffset
            val segmentPos = D()[E().size + i]
            val limit = minOf(endIndex, segmentSize + segmentOffset) - pos
            if (!b_2.a(E()[i], segmentPos + (pos - segmentOffset), other, otherOffset2, limit)) {
                return false
            }
            otherOffset2 += limit
            pos += limit
            i++
        }
        return true
    }

    override fun toString(): String = G().toString()
}
