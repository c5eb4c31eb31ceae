/*
 * Checks SplitByteString, whose bytes are held as slices of several arrays, against
 * ArrayByteString holding the same bytes in one array. It also checks how both kinds write ranges
 * into a SegmentBuffer. seg places every slice away from index 0 of its array, so a read that
 * ignored a slice's start offset would pick up filler bytes. The tests cover equality and hashing
 * across different splits, encodings and digests, bounds on single bytes and on range comparisons,
 * and the circular linked list of segments that writes leave behind.
 */
package okio

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SegmentedByteStringTest {

    /** Each slice sits at offset 2 of its own array, between filler bytes. */
    private fun seg(vararg slices: String): SplitByteString {
        // Each array is "##" followed by the slice and then "#", so the slice's bytes start at
        // index 2 and one filler byte follows them.
        val arrays = slices.map { "##$it#".toByteArray() }.toTypedArray()
        var end = 0
        // ends holds the running total of bytes after each slice. For "aBc", "dEfgh", "iJ" that is
        // 3, 8, 10.
        val ends = slices.map { end += it.length; end }
        // The directory lists every end first and then every start offset, giving 3, 8, 10, 2, 2,
        // 2 for the example above.
        return SplitByteString(arrays, (ends + slices.map { 2 }).toIntArray())
    }

    private fun flat(text: String) = ArrayByteString(text.toByteArray())

    /** Reads the buffer's circular list from its head, checking the links both ways. */
    private fun contents(buffer: SegmentBuffer): List<String> {
        // The do-while loop needs a non-empty buffer. Every segment written from a byte string
        // must be marked shared and must not be the owner of its array.
        val head = buffer.head!!
        val parts = mutableListOf<String>()
        var s = head
        do {
            assertTrue(s.shared)
            assertFalse(s.owner)
            assertSame(s, s.next!!.prev)
            parts += String(s.data, s.pos, s.limit - s.pos)
            s = s.next!!
        } while (s !== head)
        return parts
    }

    @Test
    fun slicedStringHasFlatContent() {
        val s = seg("aBc", "dEfgh", "iJ")
        val flat = flat("aBcdEfghiJ")
        assertEquals(flat, s)
        assertEquals(s, flat)
        assertEquals(flat.hashCode(), s.hashCode())
        assertEquals(10, s.size())
        assertArrayEquals("aBcdEfghiJ".toByteArray(), s.toByteArray())
        assertEquals("4265cf62dbf687797413d899596e3436732b24d14b27ca1c0a76bbb245fb9ec9", s.digest("SHA-256").hex())
        assertEquals(flat("abcdefghij"), s.toAsciiLowercase())
        assertEquals("YUJjZEVmZ2hpSg==", s.base64())
        assertEquals("6142636445666768694a", s.hex())
        assertEquals("[text=aBcdEfghiJ]", s.toString())
    }

    @Test
    fun writeAppendsSharedSegments() {
        val buffer = SegmentBuffer()
        // Bytes 1 to 8 of "abcdefghij" touch all three slices. They give the tail "bc" of the
        // first slice, all of "defgh", and "i" from the last slice, each as its own segment.
        seg("abc", "defgh", "ij").write(buffer, 1, 8)
        assertEquals(listOf("bc", "defgh", "i"), contents(buffer))
        assertEquals(8L, buffer.size())
    }

    @Test
    fun equalityAndHashIgnoreTheSplit() {
        // The same ten bytes, split at different points or not split at all, must be equal in both
        // directions and have one hash code.
        val splits = listOf(seg("a", "bcdefghij"), seg("abcdefghi", "j"), seg("abc", "defgh", "ij"), flat("abcdefghij"))
        for (x in splits) {
            for (y in splits) {
                assertEquals(x, y)
                assertEquals(x.hashCode(), y.hashCode())
            }
        }
        // One differing byte in the last slice makes the strings unequal, and so does a missing
        // last byte.
        assertNotEquals(seg("abc", "defgh", "ij"), seg("abc", "defgh", "iX"))
        assertNotEquals(seg("abc", "defgh", "ij"), seg("abc", "defgh", "i"))
        assertNotEquals(flat("abcdefghiX"), seg("abc", "defgh", "ij"))
    }

    @Test
    fun byteAtPositionIsBoundsChecked() {
        val s = seg("abc", "defgh", "ij")
        for (i in 0 until 10) {
            assertEquals("abcdefghij"[i].code.toByte(), s.getByte(i))
        }
        // One index before the first byte and one past the last must both throw
        // ArrayIndexOutOfBoundsException.
        for (pos in listOf(-1, 10)) {
            try {
                s.getByte(pos)
                fail()
            } catch (expected: ArrayIndexOutOfBoundsException) {
            }
        }
    }

    @Test
    fun rangesCompareAcrossSlices() {
        val s = seg("abc", "defgh", "ij")
        // The call is rangeEquals(offset, other, otherOffset, byteCount). Here it compares bytes 1
        // to 8 of s, "bcdefghi", with the same positions of the flat string, crossing both slice
        // borders.
        assertTrue(s.rangeEquals(1, flat("xbcdefghiy"), 1, 8))
        // Both sides can be split: bytes 2 to 5 of s, "cdef", are compared with bytes 1 to 4 of
        // another split string.
        assertTrue(s.rangeEquals(2, seg("xc", "d", "efy"), 1, 4))
        assertTrue(s.rangeEquals(2, "xcdefghix".toByteArray(), 1, 7))
        assertFalse(s.rangeEquals(2, "cdeX".toByteArray(), 0, 4))
        assertFalse(s.rangeEquals(2, flat("cdeX"), 0, 4))
        // Out of range on either side answers false.
        assertFalse(s.rangeEquals(-1, flat("abc"), 0, 1))
        // Offset 8 with 3 bytes would reach index 11 of a 10-byte string.
        assertFalse(s.rangeEquals(8, flat("ijk"), 0, 3))
        assertFalse(s.rangeEquals(8, "ijk".toByteArray(), 0, 3))
        // Here the other side is out of range: 1 + 3 runs past the end of a 3-byte array, and an
        // offset of -1 lies before its start.
        assertFalse(s.rangeEquals(0, "abc".toByteArray(), 1, 3))
        assertFalse(s.rangeEquals(0, "abc".toByteArray(), -1, 1))
    }

    @Test
    fun writeLinksEachRangeAfterTheTail() {
        val buffer = SegmentBuffer()
        // Bytes 4 and 5, "ef", both lie in the second slice and make a single segment. Being the
        // only segment, it is its own next and its own prev.
        seg("abc", "defgh").write(buffer, 4, 2)
        assertSame(buffer.head, buffer.head!!.next)
        assertSame(buffer.head, buffer.head!!.prev)
        flat("xyz").write(buffer, 1, 2)
        // Each later write links its segments after the tail. First comes "yz" from the flat
        // string, then "abc" and "d" from the two slices that bytes 0 to 3 touch, for 2 + 2 + 4 =
        // 8 bytes in all.
        seg("abc", "defgh").write(buffer, 0, 4)
        assertEquals(listOf("ef", "yz", "abc", "d"), contents(buffer))
        assertEquals(8L, buffer.size())
    }
}
