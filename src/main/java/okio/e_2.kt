package okio

/**
 * Byte buffer: a circular list of segments starting at head b.
 */
class e_2 {

    var b: x_2? = null

    private var size = 0L

    fun p(size: Long) {
        this.size = size
    }

    fun q(): Long = size
}
