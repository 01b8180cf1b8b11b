// Stand-in for Minecraft's AttributeMap, written for this project's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

/** The instances of one entity; an instance is made with the attribute's default the first time it is asked for. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;

    public AttributeMap(Consumer<AttributeInstance> onDirty) {
        this.onDirty = onDirty;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // Keyed by the attribute itself, so any holder of it finds the same instance.
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute, onDirty));
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }
}
