/*
 * Singly linked list with the newest value at the head; add unlinks an earlier equal value first,
 * so adding a to [b, a, c] gives [a, b, c].
 */
package com.velvovik.sdk.base

@Suppress("Unchecked_Cast")
open class ValueList<T> {

    private var head: Node<T>? = null

    // Moves the value to the front of the list, dropping a previous occurrence
    @Suppress("Unchecked_cast")
    fun add(value: T) {
        remove(value)
        head = Node(value, head)
    }

    fun clear() {
        head = null
    }

    fun getHead(): Node<T>? {
        return head
    }

    @Suppress("Unchecked_cast")
    fun remove(value: T) {
        var current = head
        var previous: Node<T>? = null
        while (current != null) {
            // Equality uses ==, i.e. equals, and only the first match is unlinked before
            // returning.
            if (current.getValue() == value) {
                if (previous == null) {
                    head = current.getNext()
                } else {
                    previous.setNext(current.getNext())
                }
                return
            }
            previous = current
            current = current.getNext()
        }
    }

    class Node<T>(private val value: T, private var next: Node<T>?) {
        fun getNext(): Node<T>? {
            return next
        }

        fun getValue(): T {
            return value
        }

        fun setNext(next: Node<T>?) {
            this.next = next
        }
    }
}
