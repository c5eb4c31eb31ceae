package okio

import java.security.MessageDigest

/**
 * Byte string over one array. A is the ASCII lowercase copy, e the base64 form and n the hex form;
 * these and toString are okio's ByteString ones.
 */
open class h_2(private val data: ByteArray) {

    @Transient
    private var hashCode = 0

    open fun A(): h_2 = h_2(F().toAsciiLowercase().toByteArray())

    /**
     * The range becomes one shared x_2, appended at the tail of the buffer's circular list.
     */
    open fun C(buffer: e_2, offset: Int, byteCount: Int) {
        val s = x_2(data, offset, offset + byteCount, true, false)
        val head = buffer.b
        if (head == null) {
            s.g = s
            s.f = s
            buffer.b = s
        } else {
            head.g!!.c(s)
        }
        buffer.p(buffer.q() + byteCount)
    }

    private fun F() = ByteString.of(*data)

    open fun e(): String = F().base64()

    override fun equals(other: Any?): Boolean = other === this || (other is h_2
            && other.y() == data.size
            && other.t(0, data, 0, data.size))

    open fun g(algorithm: String): h_2 = h_2(MessageDigest.getInstance(algorithm).digest(data))

    override fun hashCode(): Int {
        var result = k()
        if (result == 0) {
            result = data.contentHashCode()
            u(result)
        }
        return result
    }

    fun k(): Int = hashCode

    open fun l(): Int = data.size

    open fun n(): String = F().hex()

    open fun o(): ByteArray = data.copyOf()

    open fun p(pos: Int): Byte = data[pos]

    open fun s(offset: Int, other: h_2, otherOffset: Int, byteCount: Int): Boolean =
        other.t(otherOffset, data, offset, byteCount)

    open fun t(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 &&
            otherOffset <= other.size - byteCount && b_2.a(data, offset, other, otherOffset, byteCount)

    override fun toString(): String = F().toString()

    fun u(hashCode: Int) {
        this.hashCode = hashCode
    }

    fun y(): Int = l()

    companion object g {
        private val EMPTY = ByteArray(0)

        fun j(): ByteArray = EMPTY
    }
}
