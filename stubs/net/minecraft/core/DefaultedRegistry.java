// Stand-in for Minecraft's DefaultedRegistry (not Mojang's code): values by id, with a default.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public DefaultedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * Registering an id again silently replaces its value here; Minecraft's registry rejects a
     * duplicate key.
     */
    public T register(Identifier id, T value) {
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }

    public T getValue(Identifier id) {
        return byKey.getOrDefault(id, byKey.get(defaultKey));
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byKey.get(id));
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return getOptional(id).map(Holder.Reference::new);
    }
}
