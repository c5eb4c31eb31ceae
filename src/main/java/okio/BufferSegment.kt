/*
 * Describes one slice of a byte array as a node in a buffer's circular, doubly linked segment
 * list. The flags tell whether the array is shared and whether the segment may append to it, and
 * push inserts a node after this one.
 */
package okio

/**
 * Segment of a buffer: data[pos until limit]. shared tells that data is also held elsewhere, owner
 * that this segment may append to data.
 */
class BufferSegment(
    val data: ByteArray,
    val pos: Int,
    val limit: Int,
    val shared: Boolean,
    val owner: Boolean
) {
    // Next and previous segment in the buffer's circular list.
    var next: BufferSegment? = null
    var prev: BufferSegment? = null

    /** Links segment after this one and returns it. */
    fun push(segment: BufferSegment): BufferSegment {
        segment.prev = this
        segment.next = next
        // next must already be set, since even a lone head links to itself; otherwise next!!
        // throws NullPointerException.
        next!!.prev = segment
        next = segment
        return segment
    }
}
