package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The ads SDK's flag values; reader gives a flag's set value, or its default when none is set. */
public final class FlagRegistry {
    public static final FlagRegistry INSTANCE = new FlagRegistry();

    public final Map<AdFlags.Flag, Object> values = new ConcurrentHashMap<>();

    public final FlagSource reader = flag -> values.containsKey(flag) ? values.get(flag) : flag.defaultValue;
}
