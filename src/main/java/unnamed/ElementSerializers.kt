package unnamed

import kotlinx.serialization.KSerializer

/** A serializer that hands all work to the element serializer it is built with (DispatchFunction case 10). */
open class DelegatingSerializer<T>(element: KSerializer<T>) : ValueSerializer<T>, KSerializer<T> by element

/** The element serializer of DispatchFunction case 9, wrapped the same way. */
class WrappingSerializer<T>(element: KSerializer<T>) : DelegatingSerializer<T>(element)
