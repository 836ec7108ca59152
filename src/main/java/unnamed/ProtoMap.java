/*
 * Insertion-ordered map that can be frozen. Each of clear, put, putAll and remove checks isMutable
 * first, put and putAll refuse null keys and values, and equals and hashCode compare byte-array
 * values by content. EMPTY_MAP is a shared frozen empty instance, and mutableCopy returns an
 * editable copy.
 */
package unnamed;

import com.google.protobuf.Internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ProtoMap<K, V> extends LinkedHashMap<K, V> {
    public static final ProtoMap EMPTY_MAP;
    public boolean isMutable;

    static {
        EMPTY_MAP = new ProtoMap();
        EMPTY_MAP.isMutable = false;
    }

    public ProtoMap() {
        this.isMutable = true;
    }

    /**
     * Byte arrays hash by content through ByteHashing, with a hash of 0 mapped to 1. Enum-lite
     * values go to Failures.unsupportedOperation, and everything else uses its own hashCode.
     */
    public static int hashCodeOfValue(Object value) {
        if (!(value instanceof byte[])) {
            if (value instanceof Internal.EnumLite) {
                Failures.unsupportedOperation();
                return 0;
            }
            return value.hashCode();
        }
        byte[] bytes = (byte[]) value;
        int length = bytes.length;
        int hash = ByteHashing.hash(length, bytes, 0, length);
        if (hash == 0) {
            return 1;
        }
        return hash;
    }

    /**
     * An empty source gives a fresh map instead of a copy. The copy constructor leaves isMutable
     * at its false default, so it has to be set to true here.
     */
    public final ProtoMap<K, V> mutableCopy() {
        if (isEmpty()) {
            return new ProtoMap<>();
        }
        ProtoMap<K, V> protoMap = new ProtoMap<>(this);
        protoMap.isMutable = true;
        return protoMap;
    }

    public final void ensureMutable() {
        if (!this.isMutable) {
            Failures.unsupportedOperation();
        }
    }

    @Override
    public final void clear() {
        ensureMutable();
        super.clear();
    }

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        if (isEmpty()) {
            return Collections.emptySet();
        }
        return super.entrySet();
    }

    /**
     * Maps of different size are never equal. With equal size, every key of this map must be
     * present in the other map with an equal value, where byte arrays are compared with
     * Arrays.equals.
     */
    @Override
    public final boolean equals(Object other) {
        if (other instanceof Map) {
            Map map = (Map) other;
            if (this != map) {
                if (size() != map.size()) {
                    return false;
                }
                for (Map.Entry<K, V> entry : entrySet()) {
                    if (!map.containsKey(entry.getKey())) {
                        return false;
                    }
                    Object value = entry.getValue();
                    Object otherValue = map.get(entry.getKey());
                    if (value instanceof byte[] && otherValue instanceof byte[]) {
                        if (!Arrays.equals((byte[]) value, (byte[]) otherValue)) {
                            return false;
                        }
                    } else if (!value.equals(otherValue)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Sums value hash XOR key hash over the entries, so entry order does not affect the result,
     * matching equals.
     */
    @Override
    public final int hashCode() {
        int i = 0;
        for (Map.Entry<K, V> entry : entrySet()) {
            int keyHash = hashCodeOfValue(entry.getKey());
            i += hashCodeOfValue(entry.getValue()) ^ keyHash;
        }
        return i;
    }

    @Override
    public final V put(K key, V value) {
        ensureMutable();
        // getClass() throws NullPointerException for a null key or value before anything is
        // stored.
        key.getClass();
        value.getClass();
        return super.put(key, value);
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        ensureMutable();
        // Every entry is checked before any is inserted, so a null anywhere leaves this map
        // unchanged.
        for (K key : map.keySet()) {
            key.getClass();
            V value = map.get(key);
            value.getClass();
        }
        super.putAll(map);
    }

    @Override
    public final V remove(Object key) {
        ensureMutable();
        return super.remove(key);
    }

    /**
     * isMutable keeps its false default here.
     */
    public ProtoMap(Map<K, V> map) {
        super(map);
    }
}
