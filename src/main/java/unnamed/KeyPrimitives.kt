package unnamed

import java.nio.ByteBuffer
import java.security.GeneralSecurityException

/*
 * The pieces of legacy keyed primitives: a key's serialized form, the registry that makes raw
 * primitives from key values, and the primitive that adds the key's output prefix.
 */

/** Makes a full primitive from a key. */
fun interface KeyPrimitiveFactory {
    @Throws(GeneralSecurityException::class)
    fun create(keyData: KeyMaterial): Any
}

/** A key, in any form. */
interface KeyMaterial

/** A key held as its serialized form. */
class ProtoKeyMaterial(@JvmField val serializedKey: SerializedKey) : KeyMaterial

/** The serialized form of a key: its type, its value and how its outputs are prefixed. */
class SerializedKey(
    @JvmField val typeUrl: String,
    @JvmField val value: ByteArray,
    @JvmField val materialType: KeyMaterialType,
    @JvmField val outputPrefixType: PrefixType,
    @JvmField val idRequirement: Int?,
)

enum class KeyMaterialType { SYMMETRIC, ASYMMETRIC_PRIVATE, ASYMMETRIC_PUBLIC, REMOTE }

/** TINK and LEGACY outputs start with a marker byte and the key id; RAW outputs have no prefix. */
enum class PrefixType { TINK, LEGACY, RAW }

/** A primitive without a key prefix: it authenticates data with a tag. */
interface RawPrimitive {
    @Throws(GeneralSecurityException::class)
    fun computeMac(data: ByteArray): ByteArray
}

/**
 * A [RawPrimitive] whose tags start with [outputPrefix]; [dataSuffix] is appended to the data
 * before it is authenticated.
 */
class PrefixedPrimitive(
    private val primitive: RawPrimitive,
    private val outputPrefix: ByteArray,
    private val dataSuffix: ByteArray,
) {
    @Throws(GeneralSecurityException::class)
    fun computeMac(data: ByteArray): ByteArray = outputPrefix + primitive.computeMac(data + dataSuffix)
}

object OutputPrefixes {
    class OutputPrefix(private val value: ByteArray) {
        fun bytes(): ByteArray = value.copyOf()
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun forKey(type: PrefixType, idRequirement: Int?): OutputPrefix {
        if (type == PrefixType.RAW) return OutputPrefix(ByteArray(0))
        val id = idRequirement ?: throw GeneralSecurityException("a $type key needs an id")
        val marker: Byte = if (type == PrefixType.TINK) 1 else 0
        return OutputPrefix(ByteBuffer.allocate(5).put(marker).putInt(id).array())
    }
}

/** Makers of raw primitives by primitive class and key type URL. */
object PrimitiveRegistry {
    fun interface PrimitiveMaker {
        @Throws(GeneralSecurityException::class)
        fun createFrom(value: ByteArray): Any
    }

    private val makers = java.util.concurrent.ConcurrentHashMap<Pair<Class<*>, String>, PrimitiveMaker>()

    fun register(primitiveClass: Class<*>, typeUrl: String, maker: PrimitiveMaker) {
        makers[primitiveClass to typeUrl] = maker
    }

    @Throws(GeneralSecurityException::class)
    fun lookup(primitiveClass: Class<*>, typeUrl: String): PrimitiveMaker =
        makers[primitiveClass to typeUrl] ?: throw GeneralSecurityException("No key manager for $typeUrl")
}
