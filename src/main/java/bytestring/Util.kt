package bytestring

import okio.z_2

object Util {

    /** Index of the slice of s that holds byte pos. */
    fun segmentIndex(s: z_2, pos: Int): Int {
        // The first end offsets in the directory are sorted; the slice is the first that ends after pos.
        val i = s.D().binarySearch(pos + 1, 0, s.E().size)
        return if (i >= 0) i else i.inv()
    }
}
