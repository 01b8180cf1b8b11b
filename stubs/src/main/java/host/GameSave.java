// Stand-in for the game's world storage (the host program's part), written for this project's callers.
package host;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.ModList;
import net.puffish.skillsmod.api.SkillsAPI;

/**
 * What the game keeps across a restart, as NBT in a world folder: {@code level.dat} holds each level's
 * time, its non-air blocks (a palette of block ids and x, y, z, index quadruples), its block entities
 * (their own saveAdditional), its non-player entities (type, place, name, persistent data and what the
 * stand-ins keep of their kind) and its saved data (each through its own save), plus Pufferfish's Skills'
 * state; {@code playerdata/<uuid>.dat} holds each player. Loading goes back through the mod's own code:
 * loadAdditional, the saved data factories' deserializers on first use, the player before login.
 */
final class GameSave {
    private GameSave() {
    }

    static void save(MinecraftServer server, Path dir) throws IOException {
        ListTag levels = new ListTag();
        for (ServerLevel level : server.getAllLevels()) levels.add(saveLevel(level));
        CompoundTag root = new CompoundTag();
        root.put("levels", levels);
        if (ModList.get().isLoaded("puffish_skills")) root.put("puffish_skills", SkillsAPI.save());
        NbtIo.write(root, dir.resolve("level.dat"));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            NbtIo.write(savePlayer(player), dir.resolve("playerdata").resolve(player.getUUID() + ".dat"));
        }
    }

    private static CompoundTag saveLevel(ServerLevel level) {
        HolderLookup.Provider registries = level.registryAccess();
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", level.dimension().location().toString());
        tag.putLong("time", level.getGameTime());
        tag.putLong("day_time", level.getDayTime());
        Map<Block, Integer> palette = new LinkedHashMap<>();
        ListTag paletteTag = new ListTag();
        int[] blocks = new int[level.getBlockStates().size() * 4];
        int i = 0;
        for (Map.Entry<BlockPos, BlockState> entry : level.getBlockStates().entrySet()) {
            Block block = entry.getValue().getBlock();
            Integer index = palette.get(block);
            if (index == null) {
                palette.put(block, index = palette.size());
                paletteTag.add(StringTag.valueOf(BuiltInRegistries.BLOCK.getKey(block).toString()));
            }
            BlockPos pos = entry.getKey();
            blocks[i++] = pos.getX();
            blocks[i++] = pos.getY();
            blocks[i++] = pos.getZ();
            blocks[i++] = index;
        }
        tag.put("palette", paletteTag);
        tag.put("blocks", new IntArrayTag(blocks));
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : level.getBlockEntities().values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()).toString());
            entry.putInt("x", blockEntity.getBlockPos().getX());
            entry.putInt("y", blockEntity.getBlockPos().getY());
            entry.putInt("z", blockEntity.getBlockPos().getZ());
            entry.put("data", blockEntity.saveWithoutMetadata(registries));
            blockEntities.add(entry);
        }
        tag.put("block_entities", blockEntities);
        ListTag entities = new ListTag();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("id", EntityType.getKey(entity.getType()).toString());
            entry.putDouble("x", entity.getX());
            entry.putDouble("y", entity.getY());
            entry.putDouble("z", entity.getZ());
            entry.putFloat("yaw", entity.getYRot());
            entry.putFloat("pitch", entity.getXRot());
            if (entity.getCustomName() != null) entry.putString("name", entity.getCustomName().getString());
            entry.put("persistent", entity.getPersistentData().copy());
            if (entity instanceof LivingEntity living) entry.putFloat("health", living.getHealth());
            if (entity instanceof Mob mob) entry.putBoolean("no_ai", mob.isNoAi());
            if (entity instanceof Villager villager) {
                VillagerData data = villager.getVillagerData();
                entry.putString("villager_type", BuiltInRegistries.VILLAGER_TYPE.getKey(data.getType()).toString());
                entry.putString("profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.getProfession()).toString());
                entry.putInt("villager_level", data.getLevel());
            }
            if (entity instanceof ItemEntity item) entry.put("item", item.getItem().saveOptional(registries));
            entities.add(entry);
        }
        tag.put("entities", entities);
        // Data loaded but never asked for in this session is kept as it was loaded.
        DimensionDataStorage storage = level.getDataStorage();
        CompoundTag data = new CompoundTag();
        storage.stored.forEach(data::put);
        for (Map.Entry<String, SavedData> entry : storage.getAll().entrySet()) {
            data.put(entry.getKey(), entry.getValue().save(new CompoundTag(), registries));
            entry.getValue().setDirty(false);
        }
        tag.put("data", data);
        return tag;
    }

    private static CompoundTag savePlayer(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dimension", player.level().dimension().location().toString());
        tag.putDouble("x", player.getX());
        tag.putDouble("y", player.getY());
        tag.putDouble("z", player.getZ());
        tag.putFloat("yaw", player.getYRot());
        tag.putFloat("pitch", player.getXRot());
        tag.putFloat("health", player.getHealth());
        tag.putInt("food", player.getFoodData().getFoodLevel());
        tag.putFloat("saturation", player.getFoodData().getSaturationLevel());
        tag.putInt("selected", player.getInventory().selected);
        ListTag inventory = new ListTag();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt("slot", slot);
            inventory.add(stack.save(player.registryAccess(), entry));
        }
        tag.put("inventory", inventory);
        tag.put("persistent", player.getPersistentData().copy());
        if (player.getRespawnPosition() != null) {
            BlockPos spawn = player.getRespawnPosition();
            tag.putString("spawn_dimension", player.getRespawnDimension().location().toString());
            tag.putInt("spawn_x", spawn.getX());
            tag.putInt("spawn_y", spawn.getY());
            tag.putInt("spawn_z", spawn.getZ());
        }
        return tag;
    }

    /** A world folder without level.dat is a new world: nothing is loaded (Pufferfish's Skills starts empty too). */
    static boolean loadLevels(MinecraftServer server, Path dir) throws IOException {
        CompoundTag root = NbtIo.read(dir.resolve("level.dat"));
        if (ModList.get().isLoaded("puffish_skills")) SkillsAPI.load(root == null ? new CompoundTag() : root.getCompound("puffish_skills"));
        if (root == null) return false;
        for (Tag entry : root.getList("levels", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) entry;
            ServerLevel level = server.getLevel(dimension(tag.getString("dimension")));
            if (level == null) {
                System.out.println("[host] the saved level " + tag.getString("dimension") + " no longer exists: left out");
                continue;
            }
            loadLevel(level, tag);
        }
        return true;
    }

    private static void loadLevel(ServerLevel level, CompoundTag tag) {
        level.setGameTime(tag.getLong("time"));
        level.setDayTime(tag.getLong("day_time"));
        List<BlockState> palette = new ArrayList<>();
        for (Tag id : tag.getList("palette", Tag.TAG_STRING)) {
            ResourceLocation key = ResourceLocation.tryParse(id.getAsString());
            // Only the block's id is saved and restored, so every block comes back in its default
            // state, and properties such as facing, half or waterlogged are lost. The game's own
            // chunk palette stores each state's properties as well.
            palette.add(key != null && BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key).defaultBlockState() : null);
        }
        int[] blocks = tag.get("blocks") instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
        int unknown = 0;
        for (int i = 0; i + 3 < blocks.length; i += 4) {
            BlockState state = blocks[i + 3] < palette.size() ? palette.get(blocks[i + 3]) : null;
            if (state == null) unknown++;
            else level.setBlock(new BlockPos(blocks[i], blocks[i + 1], blocks[i + 2]), state, Block.UPDATE_ALL);
        }
        if (unknown > 0) System.out.println("[host] " + unknown + " saved blocks of " + level.dimension().location() + " are no longer registered: left out");
        for (Tag entry : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            BlockPos pos = new BlockPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            ResourceLocation type = blockEntity == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            if (type != null && type.toString().equals(saved.getString("id"))) blockEntity.loadWithComponents(saved.getCompound("data"), level.registryAccess());
            else System.out.println("[host] the saved block entity " + saved.getString("id") + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " has no block: left out");
        }
        for (Tag entry : tag.getList("entities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            ResourceLocation key = ResourceLocation.tryParse(saved.getString("id"));
            Entity entity = key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key) ? BuiltInRegistries.ENTITY_TYPE.get(key).create(level) : null;
            if (entity == null) {
                System.out.println("[host] the saved entity " + saved.getString("id") + " is no longer registered: left out");
                continue;
            }
            entity.moveTo(saved.getDouble("x"), saved.getDouble("y"), saved.getDouble("z"), saved.getFloat("yaw"), saved.getFloat("pitch"));
            if (saved.contains("name", Tag.TAG_STRING)) entity.setCustomName(Component.literal(saved.getString("name")));
            CompoundTag persistent = saved.getCompound("persistent");
            for (String name : persistent.getAllKeys()) entity.getPersistentData().put(name, persistent.get(name).copy());
            if (entity instanceof LivingEntity living && saved.contains("health")) living.setHealth(saved.getFloat("health"));
            if (entity instanceof Mob mob) mob.setNoAi(saved.getBoolean("no_ai"));
            if (entity instanceof Villager villager) { // an unknown type or profession reads as the registry's default (plains, none)
                villager.setVillagerData(new VillagerData(BuiltInRegistries.VILLAGER_TYPE.get(ResourceLocation.tryParse(saved.getString("villager_type"))),
                        BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.tryParse(saved.getString("profession"))), saved.getInt("villager_level")));
            }
            if (entity instanceof ItemEntity item) item.setItem(ItemStack.parseOptional(level.registryAccess(), saved.getCompound("item")));
            level.addFreshEntity(entity);
        }
        CompoundTag data = tag.getCompound("data");
        for (String name : data.getAllKeys()) level.getDataStorage().stored.put(name, data.getCompound(name));
    }

    /** The player as saved (in its level, not yet placed), or null when this world has not seen it. */
    static ServerPlayer loadPlayer(MinecraftServer server, Path dir, GameProfile profile) throws IOException {
        CompoundTag tag = NbtIo.read(dir.resolve("playerdata").resolve(profile.getId() + ".dat"));
        if (tag == null) return null;
        ServerLevel level = server.getLevel(dimension(tag.getString("dimension")));
        ServerPlayer player = new ServerPlayer(server, level == null ? server.overworld() : level, profile);
        if (level == null) player.setPos(0.5, 0.0, 0.5); // its level is gone: the world spawn
        else player.moveTo(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"), tag.getFloat("yaw"), tag.getFloat("pitch"));
        player.setHealth(tag.getFloat("health"));
        player.getFoodData().setFoodLevel(tag.getInt("food"));
        player.getFoodData().setSaturation(tag.getFloat("saturation"));
        Inventory inventory = player.getInventory();
        if (Inventory.isHotbarSlot(tag.getInt("selected"))) inventory.selected = tag.getInt("selected");
        for (Tag entry : tag.getList("inventory", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) entry;
            int slot = saved.getInt("slot");
            if (slot >= 0 && slot < inventory.getContainerSize()) inventory.setItem(slot, ItemStack.parseOptional(player.registryAccess(), saved));
        }
        CompoundTag persistent = tag.getCompound("persistent");
        for (String key : persistent.getAllKeys()) player.getPersistentData().put(key, persistent.get(key).copy());
        if (tag.contains("spawn_dimension", Tag.TAG_STRING)) {
            // The respawn angle is always restored as 0 and the forced flag as false. The game's
            // own player data saves and restores both.
            player.setRespawnPosition(dimension(tag.getString("spawn_dimension")),
                    new BlockPos(tag.getInt("spawn_x"), tag.getInt("spawn_y"), tag.getInt("spawn_z")), 0.0F, false, false);
        }
        return player;
    }

    private static ResourceKey<Level> dimension(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return ResourceKey.create(Registries.DIMENSION, location == null ? ResourceLocation.withDefaultNamespace("overworld") : location);
    }
}
