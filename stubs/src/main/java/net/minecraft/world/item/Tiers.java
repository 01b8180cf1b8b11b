// Stand-in for Minecraft's Tiers, written for this project's callers.
package net.minecraft.world.item;

/** Tool tiers; only the number of uses (a tool's max damage) is kept. */
public enum Tiers { WOOD(59), STONE(131), IRON(250), DIAMOND(1561), GOLD(32), NETHERITE(2031);

    private final int uses;

    Tiers(int uses) {
        this.uses = uses;
    }

    public int getUses() {
        return uses;
    }
}
