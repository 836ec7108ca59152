@file:JvmName("ko8")

package unnamed

@JvmField
val a = oz8("NONE")

@JvmField
val b = oz8("PENDING")

/**
 * A null value is replaced by w56.a, so jo8 never receives null.
 */
fun <T> a(value: T): ov5<T> = jo8<T>(value ?: w56.a)
