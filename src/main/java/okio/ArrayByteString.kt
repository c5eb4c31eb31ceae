/*
 * Wraps one byte array as a byte string. Case changes and base64, hex and toString output are made
 * through okio's ByteString, and equality compares content through rangeEquals. The content hash
 * is cached in a transient field, and write hands the array to a SegmentBuffer as a BufferSegment
 * without copying it. SplitByteString extends this class with an empty array and overrides every
 * method that reads data, so these base bodies only ever see the single-array form.
 */
package okio

import java.security.MessageDigest

/**
 * Byte string over one array. toAsciiLowercase, base64, hex and toString give okio's ByteString
 * forms.
 */
open class ArrayByteString(private val data: ByteArray) {

    /**
     * A value of 0 means the hash has not been computed yet. Being transient, the field is left
     * out of Java serialization.
     */
    @Transient
    private var hashCode = 0

    /**
     * The bytes pass through okio's ByteString and are copied back out, so the result has its own
     * array.
     */
    open fun toAsciiLowercase(): ArrayByteString =
        ArrayByteString(toOkioByteString().toAsciiLowercase().toByteArray())

    /**
     * The range becomes one shared BufferSegment, appended at the tail of the buffer's circular
     * list.
     */
    open fun write(buffer: SegmentBuffer, offset: Int, byteCount: Int) {
        // The same array is referenced, not copied; shared=true and owner=false mark that the
        // segment may not append to it.
        val s = BufferSegment(data, offset, offset + byteCount, true, false)
        val head = buffer.head
        if (head == null) {
            s.prev = s
            s.next = s
            buffer.head = s
        } else {
            // head.prev is the tail. push links the new segment after the tail and sets head.prev
            // to it, so the list stays circular.
            head.prev!!.push(s)
        }
        buffer.setSize(buffer.size() + byteCount)
    }

    private fun toOkioByteString() = ByteString.of(*data)

    open fun base64(): String = toOkioByteString().base64()

    /**
     * The comparison runs through the other string's ByteArray overload, so a SplitByteString
     * holding the same bytes is equal to this one.
     */
    override fun equals(other: Any?): Boolean = other === this || (other is ArrayByteString
            && other.size() == data.size
            && other.rangeEquals(0, data, 0, data.size))

    /**
     * MessageDigest.getInstance throws NoSuchAlgorithmException for an algorithm name it does not
     * know.
     */
    open fun digest(algorithm: String): ArrayByteString =
        ArrayByteString(MessageDigest.getInstance(algorithm).digest(data))

    override fun hashCode(): Int {
        var result = cachedHashCode()
        if (result == 0) {
            // contentHashCode starts at 1 and computes result*31+byte, which is the same formula
            // SplitByteString follows across its slices.
            result = data.contentHashCode()
            setCachedHashCode(result)
        }
        return result
    }

    fun cachedHashCode(): Int = hashCode

    open fun getSize(): Int = data.size

    open fun hex(): String = toOkioByteString().hex()

    /**
     * A copy is returned, so callers cannot change the wrapped bytes.
     */
    open fun toByteArray(): ByteArray = data.copyOf()

    open fun getByte(pos: Int): Byte = data[pos]

    /**
     * The sides are swapped so that the ByteArray overload on other checks both ranges.
     */
    open fun rangeEquals(
        offset: Int, other: ArrayByteString, otherOffset: Int, byteCount: Int
    ): Boolean = other.rangeEquals(otherOffset, data, offset, byteCount)

    /**
     * Out-of-range input gives false rather than an exception. For example, size 4 with offset 2
     * and byteCount 3 fails the test 2 <= 4 - 3.
     */
    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 &&
            otherOffset <= other.size - byteCount &&
            ByteArrays.rangeEquals(data, offset, other, otherOffset, byteCount)

    override fun toString(): String = toOkioByteString().toString()

    fun setCachedHashCode(hashCode: Int) {
        this.hashCode = hashCode
    }

    /**
     * This goes through getSize, so a subclass override applies here too.
     */
    fun size(): Int = getSize()

    companion object {
        // One shared empty array is handed to SplitByteString as its base data.
        private val EMPTY = ByteArray(0)

        fun emptyData(): ByteArray = EMPTY
    }
}
