/*
 * Marks an entity as a shop keeper by storing string tags in its persistent data, which is saved
 * with the entity. assign records the shop id and title, and setNpcName stores an optional display
 * name. The getters read these back and return empty strings when a tag is absent, so hasShop is
 * true only when the stored id is not blank.
 */
package com.peldetra.blueprint.shop;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ShopNpcData {

    public static final String SHOP_ID_TAG = "blueprint.shop_id";
    public static final String SHOP_TITLE_TAG = "blueprint.shop_title";
    public static final String NPC_NAME_TAG = "blueprint.shop_npc_name";

    private ShopNpcData() {
    }

    public static void assign(Entity entity, ShopDefinition definition) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.putString(SHOP_ID_TAG, definition.id());
        persistentData.putString(SHOP_TITLE_TAG, definition.title());
    }

    public static void setNpcName(Entity entity, String npcName) {
        entity.getPersistentData().putString(NPC_NAME_TAG, npcName);
    }

    public static String getNpcName(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.contains(NPC_NAME_TAG)) {
            return persistentData.getString(NPC_NAME_TAG);
        }
        // With no stored name, the entity's custom name is used; an unnamed entity gives "".
        return entity.getCustomName() != null ? entity.getCustomName().getString() : "";
    }

    public static String getShopId(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        return persistentData.contains(SHOP_ID_TAG) ? persistentData.getString(SHOP_ID_TAG) : "";
    }

    public static boolean hasShop(Entity entity) {
        return !getShopId(entity).isBlank();
    }
}
