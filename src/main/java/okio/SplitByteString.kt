/*
 * Presents bytes spread over several arrays as one byte string. The directory stores the
 * cumulative end offset of each slice first, then each slice's start position. write, getByte,
 * rangeEquals, digest and hashCode walk the slices in place. base64, hex, toString and
 * toAsciiLowercase first copy everything into one flat array. The base class holds an empty array,
 * so every method that reads bytes is overridden here.
 */
package okio

import bytestring.Util
import java.security.MessageDigest

/**
 * Byte string split across several arrays. Example: slices of 3 and 5 bytes starting at 2 and 0
 * give directory [3, 8, 2, 0] and size 8.
 */
class SplitByteString(
    segments: Array<ByteArray>,
    directory: IntArray
) : ArrayByteString(ArrayByteString.emptyData()) {

    @Transient
    private val segments: Array<ByteArray> = segments

    // First the cumulative end offset of each segment, then the start position inside each segment.
    @Transient
    private val directory: IntArray = directory

    /**
     * Flat copy of all bytes, used by the methods that simply delegate to an ordinary ArrayByteString.
     */
    private fun toArrayByteString() = ArrayByteString(toFlatArray())

    override fun toAsciiLowercase(): ArrayByteString = toArrayByteString().toAsciiLowercase()

    /**
     * Each slice touched by the range becomes its own BufferSegment, appended at the tail of the buffer's
     * circular list.
     */
    override fun write(buffer: SegmentBuffer, offset: Int, byteCount: Int) {
        // Take the class example with offset 2 and byteCount 4, where slice 0 holds offset 2.
        // Slice 0 gives count min(6, 3) - 2 = 1, so the segment covers slice0[4, 5). Slice 1 gives
        // count min(6, 8) - 3 = 3, so the segment covers slice1[0, 3).
        var pos = offset
        val endIndex = offset + byteCount
        // The walk starts at the slice index that Util.segmentIndex returns for offset, then moves
        // one slice per pass.
        var segment = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (segment == 0) 0 else directory()[segment - 1]
            val segmentSize = directory()[segment] - segmentOffset
            val segmentPos = directory()[segments().size + segment]
            // Clamps the chunk to whichever comes first, the range end or this segment's end.
            val count = minOf(endIndex, segmentSize + segmentOffset) - pos
            // This converts the logical position into an index inside the slice array by adding
            // the slice's start position.
            val offset2 = segmentPos + (pos - segmentOffset)
            // The slice array is referenced, not copied, so the segment is marked shared and not
            // owner.
            val s = BufferSegment(segments()[segment], offset2, offset2 + count, true, false)
            val head = buffer.head
            // With an empty buffer, the first segment links to itself in both directions.
            if (head == null) {
                s.prev = s
                s.next = s
                buffer.head = s
            } else {
                // head.prev is the last segment, so the new one goes after it.
                head.prev!!.push(s)
            }
            pos += count
            segment++
        }
        // The size is updated once, after all segments are linked.
        buffer.setSize(buffer.size() + byteCount)
    }

    fun directory(): IntArray = this.directory

    fun segments(): Array<ByteArray> = this.segments

    fun toFlatArray(): ByteArray {
        // The result is sized from the last cumulative offset, so it holds exactly the logical
        // bytes.
        val result = ByteArray(size())
        val segmentsLength = segments().size
        var i = 0
        var segmentOffset = 0
        var pos = 0
        while (i < segmentsLength) {
            val segmentPos = directory()[segmentsLength + i]
            val nextSegmentOffset = directory()[i]
            val data = segments()[i]
            // Each slice's length is its end offset minus the previous end. In the example, 3
            // bytes are copied from slice 0 at position 2, then 5 bytes from slice 1 at position
            // 0.
            val byteCount = nextSegmentOffset - segmentOffset
            data.copyInto(result, pos, segmentPos, segmentPos + byteCount)
            pos += byteCount
            i++
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    override fun base64(): String = toArrayByteString().base64()

    /**
     * Compares content, not segmentation, so instances split differently can still be equal.
     */
    override fun equals(other: Any?): Boolean = other === this || (other is ArrayByteString
            && other.size() == size()
            && rangeEquals(0, other, 0, size()))

    override fun digest(algorithm: String): ArrayByteString {
        val digest = MessageDigest.getInstance(algorithm)
        val segmentsLength = segments().size
        var slotOffset = 0
        var segmentOffset = 0
        while (slotOffset < segmentsLength) {
            val segmentPos = directory()[segmentsLength + slotOffset]
            val nextSegmentOffset = directory()[slotOffset]
            // Each slice is fed to the digest in order, without building a flat copy.
            digest.update(segments()[slotOffset], segmentPos, nextSegmentOffset - segmentOffset)
            slotOffset++
            segmentOffset = nextSegmentOffset
        }
        val digestBytes = digest.digest()
        return ArrayByteString(digestBytes)
    }

    override fun hashCode(): Int {
        // A cached value of 0 means "not computed", so content that hashes to 0 is rehashed on
        // each call.
        var result = cachedHashCode()
        if (result == 0) {
            val segmentsLength = segments().size
            var segment = 0
            // Starting at 1 and multiplying by 31 reproduces contentHashCode of the flat bytes.
            // Equal strings therefore hash equally, whether split or single-array.
            result = 1
            var segmentOffset = 0
            while (segment < segmentsLength) {
                var pos = directory()[segmentsLength + segment]
                val nextSegmentOffset = directory()[segment]
                val data = segments()[segment]
                // limit is the index in the slice's array just past its last byte: the slice
                // length plus its start position.
                val limit = nextSegmentOffset - segmentOffset + pos
                while (pos < limit) {
                    // Bytes are added as signed values.
                    result = result * 31 + data[pos]
                    pos++
                }
                segment++
                segmentOffset = nextSegmentOffset
            }
            setCachedHashCode(result)
        }
        return result
    }

    override fun getSize(): Int {
        // The last cumulative offset is the total size, so at least one segment is required.
        return directory()[segments().size - 1]
    }

    override fun hex(): String = toArrayByteString().hex()

    override fun toByteArray(): ByteArray = toFlatArray()

    override fun getByte(pos: Int): Byte {
        // The position is checked against the total size first, so a bad pos throws
        // ArrayIndexOutOfBoundsException before any slice lookup.
        ByteArrays.checkOffsetAndCount(directory()[segments().size - 1].toLong(), pos.toLong(), 1L)
        val segment = Util.segmentIndex(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory()[segment - 1]
        val segmentPos = directory()[segments().size + segment]
        // In the example, pos 5 lies in slice 1, whose offset is 3 and start is 0, so this reads
        // slice1[2].
        return segments()[segment][(pos - segmentOffset) + segmentPos]
    }

    override fun rangeEquals(offset: Int, other: ArrayByteString, otherOffset: Int, byteCount: Int): Boolean {
        // An out-of-range request returns false rather than throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false
        }
        var pos = offset
        val endIndex = byteCount + offset
        var otherOffset2 = otherOffset
        // Each pass compares at most the rest of the current slice, then advances both positions
        // by the same amount.
        var i = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (i == 0) 0 else directory()[i - 1]
            val segmentSize = directory()[i] - segmentOffset
            val segmentPos = directory()[segments().size + i]
            val limit = minOf(endIndex, segmentSize + segmentOffset) - pos
            // Compares one segment-sized chunk at a time against the other string.
            if (!other.rangeEquals(otherOffset2, segments()[i], segmentPos + (pos - segmentOffset), limit)) {
                return false
            }
            otherOffset2 += limit
            pos += limit
            i++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // Both ranges are checked up front, so ByteArrays.rangeEquals never runs past either
        // array.
        if (offset < 0 || offset > size() - byteCount || otherOffset < 0 ||
            otherOffset > other.size - byteCount
        ) {
            return false
        }
        var pos = offset
        val endIndex = byteCount + offset
        var otherOffset2 = otherOffset
        var i = Util.segmentIndex(this, offset)
        while (pos < endIndex) {
            val segmentOffset = if (i == 0) 0 else directory()[i - 1]
            val segmentSize = directory()[i] - segmentOffset
            val segmentPos = directory()[segments().size + i]
            val limit = minOf(endIndex, segmentSize + segmentOffset) - pos
            if (!ByteArrays.rangeEquals(segments()[i], segmentPos + (pos - segmentOffset), other, otherOffset2, limit)) {
                return false
            }
            otherOffset2 += limit
            pos += limit
            i++
        }
        return true
    }

    override fun toString(): String = toArrayByteString().toString()
}
