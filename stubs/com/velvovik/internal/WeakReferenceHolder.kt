// Stands in for the ad service's weak reference holder.
package com.velvovik.internal

import java.lang.ref.WeakReference

class WeakReferenceHolder<T>(value: T?) {
    @Volatile
    var reference: WeakReference<*>? = if (value == null) null else WeakReference(value)
}
