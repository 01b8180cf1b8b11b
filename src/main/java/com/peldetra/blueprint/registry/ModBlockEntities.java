/*
 * Registers the mod's block entity types under the "blueprint" namespace through a deferred
 * register, and ties each type to the blocks that may host it. Each builder supplier runs only
 * when the block entity registry is being filled, so the ModBlocks holders it reads must already
 * be bound by then. Calling them any earlier would fail.
 */
package com.peldetra.blueprint.registry;

import com.peldetra.blueprint.block.entity.ArtisanWorkstationBlockEntity;
import com.peldetra.blueprint.block.entity.BlueprintWorkbenchBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "blueprint");

    /**
     * The null passed to build is the data-fixer type; block entities of this type need no data
     * fixing.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlueprintWorkbenchBlockEntity>> BLUEPRINT_WORKBENCH =
            BLOCK_ENTITIES.register("blueprint_workbench",
                    () -> BlockEntityType.Builder.of(
                            BlueprintWorkbenchBlockEntity::new,
                            ModBlocks.BLUEPRINT_WORKBENCH.get()
                    ).build(null));

    /**
     * One shared type covers all five workstation blocks, so a block entity of this type is valid
     * on any of them. A new workstation block must also be added to this list.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArtisanWorkstationBlockEntity>> ARTISAN_WORKSTATION =
            BLOCK_ENTITIES.register("artisan_workstation",
                    () -> BlockEntityType.Builder.of(
                            ArtisanWorkstationBlockEntity::new,
                            ModBlocks.BUTCHER_WORKSTATION.get(),
                            ModBlocks.FIBER_WORKSTATION.get(),
                            ModBlocks.FISHING_WORKSTATION.get(),
                            ModBlocks.MINING_WORKSTATION.get(),
                            ModBlocks.SMITHING_WORKSTATION.get()
                    ).build(null));
}
