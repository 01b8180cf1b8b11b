// Stand-in for Minecraft's ArmorItem, written for this project's callers.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        HELMET(11), CHESTPLATE(16), LEGGINGS(15), BOOTS(13);

        private final int durabilityFactor;

        Type(int durabilityFactor) {
            this.durabilityFactor = durabilityFactor;
        }

        /** Max damage of a piece made with the given material durability multiplier. */
        public int getDurability(int multiplier) {
            return durabilityFactor * multiplier;
        }
    }
}
