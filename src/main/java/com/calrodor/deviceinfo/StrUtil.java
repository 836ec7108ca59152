package com.calrodor.deviceinfo;

import java.lang.reflect.Array;
import java.util.Locale;

/**
 * String helpers for turning class fields into property names and values.
 */
final class StrUtil {
    private StrUtil() {
    }

    /**
     * "SUPPORTED_64_BIT_ABIS" becomes "supported64BitAbis": lower case, and each part after an
     * underscore starts with a capital.
     */
    static String toCamelCase(String name, Locale locale) {
        final StringBuilder sb = new StringBuilder();
        for (String part : name.toLowerCase(locale).split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(part);
            } else {
                sb.append(part.substring(0, 1).toUpperCase(locale)).append(part.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * The value as text; arrays list their elements, "[a, b]". {@code null} stays {@code null}.
     */
    static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (!value.getClass().isArray()) {
            return String.valueOf(value);
        }
        final StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(value); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(asString(Array.get(value, i)));
        }
        return sb.append("]").toString();
    }
}
