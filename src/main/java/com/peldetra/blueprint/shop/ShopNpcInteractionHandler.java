/*
 * Opens shop screens when a player interacts with a villager tagged through ShopNpcData. Both
 * interaction events go through tryOpenShop. When it opens a menu, the event is cancelled with
 * SUCCESS, so the villager's own interaction does not run. Operators who are sneaking get the shop
 * editor; everyone else gets a ShopMenu built from the loaded definition.
 */
package com.peldetra.blueprint.shop;

import com.peldetra.blueprint.menu.ShopEditorMenu;
import com.peldetra.blueprint.menu.ShopMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ShopNpcInteractionHandler {

    private ShopNpcInteractionHandler() {
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (tryOpenShop(event.getEntity(), event.getTarget())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Handled the same way as onEntityInteract, so either event opens the shop.
     */
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (tryOpenShop(event.getEntity(), event.getTarget())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    private static boolean tryOpenShop(Player player, Entity target) {
        // A client-side player is not a ServerPlayer, so this only acts on the server. Tagged
        // entities that are not villagers are ignored.
        if (!(player instanceof ServerPlayer serverPlayer) || !(target instanceof Villager villager) || !ShopNpcData.hasShop(target)) {
            return false;
        }

        ShopDefinition definition = ShopManager.getShop(ShopNpcData.getShopId(villager)).orElse(null);
        // A tag naming a shop that is no longer loaded leaves the interaction untouched.
        if (definition == null) {
            return false;
        }

        // Permission level 2 plus sneaking selects the editor; an operator who is not sneaking
        // sees the normal shop.
        if (serverPlayer.hasPermissions(2) && serverPlayer.isShiftKeyDown()) {
            MenuProvider provider = new SimpleMenuProvider(
                    (containerId, inventory, ignored) -> new ShopEditorMenu(
                            containerId,
                            inventory,
                            villager.getId(),
                            definition.id(),
                            definition,
                            ShopNpcData.getNpcName(villager),
                            villager.getVillagerData().getType(),
                            villager.getVillagerData().getProfession()
                    ),
                    Component.translatable("screen.blueprint.shop_editor.title", definition.title())
            );
            // The buffer writer passes the same villager id, shop id, definition, name, type and
            // profession as the server-side menu above.
            serverPlayer.openMenu(
                    provider,
                    buffer -> ShopEditorMenu.writeEditorData(
                            buffer,
                            villager.getId(),
                            definition.id(),
                            definition,
                            ShopNpcData.getNpcName(villager),
                            villager.getVillagerData().getType(),
                            villager.getVillagerData().getProfession()
                    )
            );
            return true;
        }

        MenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new ShopMenu(containerId, inventory, definition),
                definition.titleComponent()
        );
        // The definition is written to the buffer alongside the server-side ShopMenu built from
        // the same object.
        serverPlayer.openMenu(provider, buffer -> ShopMenu.writeDefinition(buffer, definition));
        return true;
    }
}
