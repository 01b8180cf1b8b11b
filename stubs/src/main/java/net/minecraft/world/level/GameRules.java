// Stand-in for Minecraft's GameRules, written for this project's callers.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

/** The rules of one world, by key; only the rules the code names exist. */
public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", () -> new BooleanValue(false));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        DEFAULTS.forEach((key, factory) -> rules.put(key, factory.get()));
    }

    private static <T extends Value<T>> Key<T> register(String name, Supplier<T> factory) {
        Key<T> key = new Key<>(name);
        DEFAULTS.put(key, factory);
        return key;
    }

    /** The key named id (as /gamerule takes it), or null. */
    @Nullable
    public static Key<?> getKey(String id) {
        for (Key<?> key : DEFAULTS.keySet()) {
            if (key.getId().equals(id)) {
                return key;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        /** Sets the value from command text; false if the text does not fit. */
        public abstract boolean setFromString(String value, @Nullable MinecraftServer server);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            // The server argument is ignored; Minecraft passes it to onChanged so that the rule's
            // change callback runs.
            this.value = value;
        }

        @Override
        public boolean setFromString(String text, @Nullable MinecraftServer server) {
            if (!"true".equals(text) && !"false".equals(text)) {
                return false;
            }
            set(Boolean.parseBoolean(text), server);
            return true;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }
}
