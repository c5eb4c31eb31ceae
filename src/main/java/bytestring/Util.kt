/*
 * Finds which slice of a split byte string holds a given byte.
 */
package bytestring

import okio.SplitByteString

object Util {

    /** Index of the slice of s that holds byte pos. */
    fun segmentIndex(s: SplitByteString, pos: Int): Int {
        // The first end offsets in the directory are sorted; the slice is the first that ends after pos.
        val i = s.directory().binarySearch(pos + 1, 0, s.segments().size)
        // A miss gives the negative value -(insertion point) - 1, and inv() turns it back into the
        // insertion point. For end offsets [3, 7] and pos 3, the search for 4 misses before index
        // 1, so the byte is in slice 1.
        return if (i >= 0) i else i.inv()
    }
}
