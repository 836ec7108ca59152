/*
 * Gathers the serial descriptors of the platform types in one place. The plain fields hand out the
 * very descriptor objects of the matching serializers, so they equal what those serializers
 * report. Each polymorphic field is a separate descriptor whose name adds out-variance, for
 * example "kotlin.Array<out java.lang.CharSequence>" against the serializer's
 * "kotlin.Array<java.lang.CharSequence>".
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable

/** Descriptors of the Android platform types that the saved-state formats carry, plain and polymorphic. */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
object PlatformDescriptors {
    @JvmField val charSequenceDescriptor: SerialDescriptor = CharSequenceSerializer.descriptor
    @JvmField val parcelableDescriptor: SerialDescriptor = ParcelableSerializer.descriptor
    @JvmField val javaSerializableDescriptor: SerialDescriptor = JavaSerializableSerializer.descriptor
    @JvmField val iBinderDescriptor: SerialDescriptor = IBinderSerializer.descriptor
    @JvmField val charSequenceArrayDescriptor: SerialDescriptor = CharSequenceArraySerializer.descriptor
    @JvmField val polymorphicCharSequenceArrayDescriptor = polymorphic("kotlin.Array<out java.lang.CharSequence>")
    @JvmField val charSequenceListDescriptor: SerialDescriptor = CharSequenceListSerializer.descriptor
    @JvmField val polymorphicCharSequenceListDescriptor = polymorphic("kotlin.collections.List<out java.lang.CharSequence>")
    @JvmField val parcelableArrayDescriptor: SerialDescriptor = ParcelableArraySerializer.descriptor
    @JvmField val polymorphicParcelableArrayDescriptor = polymorphic("kotlin.Array<out android.os.Parcelable>")
    @JvmField val parcelableListDescriptor: SerialDescriptor = ParcelableListSerializer.descriptor
    @JvmField val polymorphicParcelableListDescriptor = polymorphic("kotlin.collections.List<out android.os.Parcelable>")
    @JvmField val sparseParcelableArrayDescriptor: SerialDescriptor = SparseArrayParcelableSerializer.descriptor
    @JvmField val polymorphicSparseParcelableArrayDescriptor = polymorphic("android.util.SparseArray<out android.os.Parcelable>")
    /**
     * Wraps the polymorphic sparse-array descriptor with the library's nullable, so isNullable is
     * true while the elements stay those of the wrapped descriptor.
     */
    @JvmField val nullablePolymorphicSparseParcelableArrayDescriptor = polymorphicSparseParcelableArrayDescriptor.nullable

    /**
     * Built with no builder block, each descriptor is of class kind with zero elements; only its
     * serial name tells it apart.
     */
    private fun polymorphic(serialName: String): SerialDescriptor = buildClassSerialDescriptor(serialName)
}
