package okio

/**
 * Segment of a buffer: data[pos until limit]. shared tells that data is also held elsewhere, owner
 * that this segment may append to data.
 */
class x_2(
    val data: ByteArray,
    val pos: Int,
    val limit: Int,
    val shared: Boolean,
    val owner: Boolean
) {
    // Next and previous segment in the buffer's circular list.
    var f: x_2? = null
    var g: x_2? = null

    /** Links segment after this one and returns it. */
    fun c(segment: x_2): x_2 {
        segment.g = this
        segment.f = f
        f!!.g = segment
        f = segment
        return segment
    }
}
