/*
 * Each descriptor is built once, when the object is first used, so callers can compare a
 * serializer's descriptor against these fields by equality instead of building serializers each
 * time. @JvmField exposes each one to Java as a plain static field.
 */
package unnamed

import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.BooleanArraySerializer
import kotlinx.serialization.builtins.CharArraySerializer
import kotlinx.serialization.builtins.DoubleArraySerializer
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/** Descriptors of the list and array types that the saved-state formats store natively. */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
object CommonDescriptors {
    /**
     * A list descriptor equals any other list descriptor whose element descriptor is equal, so
     * this matches any List<Int> serializer's descriptor.
     */
    @JvmField val intListDescriptor: SerialDescriptor = ListSerializer(Int.serializer()).descriptor
    @JvmField val stringListDescriptor: SerialDescriptor = ListSerializer(String.serializer()).descriptor
    @JvmField val booleanArrayDescriptor: SerialDescriptor = BooleanArraySerializer().descriptor
    @JvmField val charArrayDescriptor: SerialDescriptor = CharArraySerializer().descriptor
    @JvmField val doubleArrayDescriptor: SerialDescriptor = DoubleArraySerializer().descriptor
    @JvmField val floatArrayDescriptor: SerialDescriptor = kotlinx.serialization.builtins.FloatArraySerializer().descriptor
    /**
     * Unlike intListDescriptor, a primitive array descriptor has its own serial name, so an
     * IntArray and a List<Int> don't match each other.
     */
    @JvmField val intArrayDescriptor: SerialDescriptor = IntArraySerializer().descriptor
    @JvmField val longArrayDescriptor: SerialDescriptor = kotlinx.serialization.builtins.LongArraySerializer().descriptor
    @JvmField val stringArrayDescriptor: SerialDescriptor = ArraySerializer(String.serializer()).descriptor
}
