/*
 * Registers the mod's four menu types under the "blueprint" namespace. IMenuTypeExtension.create
 * takes a factory that also receives a network buffer, so on the client each menu constructor can
 * read extra data that the server wrote when opening the menu. Each referenced constructor must
 * therefore accept a window id, the player inventory and that buffer.
 */
package com.peldetra.blueprint.registry;

import com.peldetra.blueprint.menu.ArtisanWorkstationMenu;
import com.peldetra.blueprint.menu.BlueprintWorkbenchMenu;
import com.peldetra.blueprint.menu.ShopEditorMenu;
import com.peldetra.blueprint.menu.ShopMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "blueprint");

    /**
     * Menu ids reuse the block names. This is allowed because blocks, block entities and menus are
     * separate registries.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BlueprintWorkbenchMenu>> BLUEPRINT_WORKBENCH =
            MENUS.register("blueprint_workbench",
                    () -> IMenuTypeExtension.create(BlueprintWorkbenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ArtisanWorkstationMenu>> ARTISAN_WORKSTATION =
            MENUS.register("artisan_workstation",
                    () -> IMenuTypeExtension.create(ArtisanWorkstationMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ShopMenu>> SHOP =
            MENUS.register("shop",
                    () -> IMenuTypeExtension.create(ShopMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ShopEditorMenu>> SHOP_EDITOR =
            MENUS.register("shop_editor",
                    () -> IMenuTypeExtension.create(ShopEditorMenu::new));
}
