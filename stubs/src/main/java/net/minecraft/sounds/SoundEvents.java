// Stand-in for Minecraft's SoundEvents, written for this project's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITHOUT_ITEM = create("entity.allay.ambient_without_item");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = create("block.amethyst_block.chime");
    public static final SoundEvent ANVIL_HIT = create("block.anvil.hit");
    public static final SoundEvent ANVIL_USE = create("block.anvil.use");
    public static final SoundEvent BEACON_POWER_SELECT = create("block.beacon.power_select");
    public static final SoundEvent ENDERMAN_TELEPORT = create("entity.enderman.teleport");
    public static final SoundEvent PLAYER_LEVELUP = create("entity.player.levelup");
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT = create("ui.stonecutter.take_result");
    public static final SoundEvent TOTEM_USE = create("item.totem.use");

    /**
     * Only builds the event; Minecraft also registers each one in the sound event registry.
     */
    private static SoundEvent create(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
