/*
 * Holds the head of the segment list and a byte count, which writers must update themselves after
 * they link segments.
 */
package okio

/**
 * Byte buffer: a circular list of segments starting at head.
 */
class SegmentBuffer {

    var head: BufferSegment? = null

    private var size = 0L

    fun setSize(size: Long) {
        this.size = size
    }

    fun size(): Long = size
}
