/*
 * Provides the raw byte comparison used by both byte string classes, plus an argument check that
 * throws when a range falls outside a size.
 */
package okio

object ByteArrays {

    /** Whether a[aOffset until aOffset + byteCount] equals b[bOffset until bOffset + byteCount]. */
    fun rangeEquals(
        a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int
    ): Boolean {
        // No bounds are checked here; callers check them first, and any index outside an array
        // throws ArrayIndexOutOfBoundsException.
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) return false
        }
        return true
    }

    /** Throws ArrayIndexOutOfBoundsException unless offset and byteCount lie within size. */
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // Writing size - offset < byteCount avoids overflowing offset + byteCount. For example,
        // size 8 with offset 5 and byteCount 4 throws because 3 < 4.
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
