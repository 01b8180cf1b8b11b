/*
 * Runs per-profile mine instances inside a dedicated dimension. Players entering a profile share
 * one slot and are teleported to its spawn, and later they go back to a saved return point. Slot
 * records and profile entrances live in MineSavedData. Each player's return point and current slot
 * sit in a compound inside their persistent data, which getPlayerTag creates on demand.
 * regenerateSlot rebuilds each slot's fixed box from a hard-coded layout plus a seeded rock and
 * ore roll, so the same slot and reset count always give the same terrain. Resets come from
 * commands (queued or forced), from queued resets flushed each tick, and from a periodic
 * server-wide reset that is announced in advance.
 */
package com.peldetra.blueprint.mine;

import com.peldetra.blueprint.registry.ModBlocks;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class MineInstanceManager {
    private MineInstanceManager() {
    }

    /**
     * Checks the server, the dimension and the profile, picks or creates the slot, rebuilds it if
     * needed, then saves the return point and teleports. Slot numbers shown to players are
     * one-based (slotId + 1).
     */
    public static void enterMine(ServerPlayer player, String profileId) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        ServerLevel mineLevel = server.getLevel(MineConstants.MINE_DIMENSION);
        if (mineLevel == null) {
            player.sendSystemMessage(Component.translatable("message.blueprint.mine.dimension_missing"));
            return;
        }

        MineSavedData data = MineSavedData.get(server);
        MineSavedData.EntranceRegion profile = data.getEntrance(profileId).orElse(null);
        if (profile == null) {
            player.sendSystemMessage(Component.translatable("message.blueprint.mine.profile_missing", profileId));
            return;
        }

        // Every player entering the same profile is sent to the same slot; see getOrAssignSlot.
        int slotId = getOrAssignSlot(player, data, profileId);
        MineSavedData.MineSlot slot = data.getOrCreateSlot(slotId, profileId);
        // A lastResetTick of 0 marks a slot never built. Missing bedrock at the origin means the
        // box does not hold this slot's layout, so it is rebuilt even if the record says it was
        // reset.
        if (slot.lastResetTick() == 0L || !isSlotGeneratedAtCurrentOrigin(mineLevel, slot.slotId())) {
            regenerateSlot(mineLevel, slot, profile, mineLevel.getGameTime());
        }

        // Must run before teleportTo: storing afterwards would record a position inside the mine
        // as the way back.
        storeReturnPoint(player);
        setCurrentMine(player, slotId, profileId);

        BlockPos spawn = MineConstants.slotSpawn(slotId);
        // Adding 0.5 to X and Z centres the player on the spawn block; the player's rotation is
        // kept.
        player.teleportTo(mineLevel, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.translatable(
                "message.blueprint.mine.entered",
                Component.translatable(profile.tier().translationKey()),
                slotId + 1
        ));
        player.sendSystemMessage(Component.translatable("message.blueprint.mine.exit_hint"));
    }

    /**
     * Reads the point written by storeReturnPoint; without return_dimension the player stays where
     * they are. Only current_slot and current_profile are cleared, and only after a successful
     * teleport; the return keys stay in the tag.
     */
    public static void leaveMine(ServerPlayer player) {
        CompoundTag tag = getPlayerTag(player);
        if (!tag.contains("return_dimension")) {
            player.sendSystemMessage(Component.translatable("message.blueprint.mine.no_return_point"));
            return;
        }

        ResourceKey<Level> returnDimension = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("return_dimension"))
        );
        // A null server and an unloaded dimension key both lead to the same missing-dimension
        // message.
        ServerLevel level = player.getServer() == null ? null : player.getServer().getLevel(returnDimension);
        if (level == null) {
            player.sendSystemMessage(Component.translatable("message.blueprint.mine.return_dimension_missing"));
            return;
        }

        player.teleportTo(
                level,
                tag.getDouble("return_x"),
                tag.getDouble("return_y"),
                tag.getDouble("return_z"),
                tag.getFloat("return_yaw"),
                tag.getFloat("return_pitch")
        );
        clearCurrentMine(player);
        player.sendSystemMessage(Component.translatable("message.blueprint.mine.left"));
    }

    /**
     * Safe to call for any player: it acts only in the mine dimension and only for a player with a
     * recorded slot.
     */
    public static void tryExitThroughPortal(ServerPlayer player) {
        if (!player.level().dimension().equals(MineConstants.MINE_DIMENSION)) {
            return;
        }

        CompoundTag tag = getPlayerTag(player);
        // A player without an int current_slot is not treated as being in any slot.
        if (!tag.contains("current_slot", Tag.TAG_INT)) {
            return;
        }

        int slotId = tag.getInt("current_slot");
        BlockPos exitCenter = MineConstants.slotExitCenter(slotId);
        BlockPos pos = player.blockPosition();
        // The exit zone is the 3x3x3 cube around slotExitCenter. For example, a player standing on
        // the pad's glass at center Y has block position center Y + 1, a difference of 1, so they
        // count as inside.
        boolean insideExit = Math.abs(pos.getX() - exitCenter.getX()) <= 1
                && Math.abs(pos.getY() - exitCenter.getY()) <= 1
                && Math.abs(pos.getZ() - exitCenter.getZ()) <= 1;

        if (insideExit) {
            leaveMine(player);
        }
    }

    /**
     * Command reset that never moves players. If anyone counts as in the slot, only the
     * pendingReset flag is saved, and onServerTick rebuilds the slot once it is empty.
     */
    public static void resetSlot(ServerPlayer sourcePlayer, int slotId) {
        MinecraftServer server = sourcePlayer.getServer();
        if (server == null) {
            return;
        }

        MineSavedData data = MineSavedData.get(server);
        MineSavedData.MineSlot slot = data.getSlot(slotId);
        if (slot == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.slot_missing", slotId + 1));
            return;
        }

        MineSavedData.EntranceRegion profile = data.getEntrance(slot.profileId()).orElse(null);
        if (profile == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.profile_missing", slot.profileId()));
            return;
        }

        ServerLevel mineLevel = server.getLevel(MineConstants.MINE_DIMENSION);
        if (mineLevel == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.dimension_missing"));
            return;
        }

        // Occupancy uses getSlotOccupants, so it counts only players in the mine dimension whose
        // current_slot matches.
        if (isSlotOccupied(server, slotId)) {
            data.putSlot(slot.withPendingReset(true));
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.reset_queued", slotId + 1));
            return;
        }

        regenerateSlot(mineLevel, slot, profile, mineLevel.getGameTime());
        sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.reset_done", slotId + 1));
    }

    /**
     * Command reset that does not wait. It forwards to the private overload with manual = true,
     * which sends occupants home first, and the reply reports how many were evacuated.
     */
    public static void forceResetSlot(ServerPlayer sourcePlayer, int slotId) {
        MinecraftServer server = sourcePlayer.getServer();
        if (server == null) {
            return;
        }

        MineSavedData data = MineSavedData.get(server);
        MineSavedData.MineSlot slot = data.getSlot(slotId);
        if (slot == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.slot_missing", slotId + 1));
            return;
        }

        MineSavedData.EntranceRegion profile = data.getEntrance(slot.profileId()).orElse(null);
        if (profile == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.profile_missing", slot.profileId()));
            return;
        }

        ServerLevel mineLevel = server.getLevel(MineConstants.MINE_DIMENSION);
        if (mineLevel == null) {
            sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.dimension_missing"));
            return;
        }

        int evacuated = forceResetSlot(server, mineLevel, slot, profile, true);
        sourcePlayer.sendSystemMessage(Component.translatable("message.blueprint.mine.force_reset_done", slotId + 1, evacuated));
    }

    /**
     * Handles each post-tick event in three steps, in order: flush queued resets, send countdown
     * warnings, then run the periodic reset on interval boundaries.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel mineLevel = server.getLevel(MineConstants.MINE_DIMENSION);
        if (mineLevel == null) {
            return;
        }

        MineSavedData data = MineSavedData.get(server);
        long gameTime = mineLevel.getGameTime();
        // With no slot records there is nothing to reset, so neither warnings nor the periodic
        // reset are broadcast.
        if (data.getSlots().isEmpty()) {
            return;
        }

        // A reset queued while its slot was occupied is carried out once the slot is empty.
        for (MineSavedData.MineSlot slot : List.copyOf(data.getSlots().values())) {
            // The loop walks a snapshot (List.copyOf) because regenerateSlot stores updated slots
            // through putSlot while it runs.
            MineSavedData.EntranceRegion profile = data.getEntrance(slot.profileId()).orElse(null);
            // A queued reset waits while anyone is inside. withPendingReset(false) is applied
            // before rebuilding, so the record saved by regenerateSlot no longer carries the flag.
            if (slot.pendingReset() && profile != null && !isSlotOccupied(server, slot.slotId())) {
                regenerateSlot(mineLevel, slot.withPendingReset(false), profile, gameTime);
            }
        }

        // ticksUntilReset runs from 1 up to the full interval, never 0: on an exact multiple it
        // equals the interval, and one tick before a multiple it is 1. Each warning fires only on
        // the single tick whose remainder equals its constant.
        long ticksUntilReset = MineConstants.RESET_INTERVAL_TICKS - Math.floorMod(gameTime, MineConstants.RESET_INTERVAL_TICKS);
        if (ticksUntilReset == MineConstants.RESET_WARNING_FIVE_MINUTES) {
            broadcast(server, Component.translatable("message.blueprint.mine.announcement.five_minutes"));
        } else if (ticksUntilReset == MineConstants.RESET_WARNING_ONE_MINUTE) {
            broadcast(server, Component.translatable("message.blueprint.mine.announcement.one_minute"));
        }

        // gameTime > 0 stops a reset on the very first tick. Each slot with a known profile is
        // force-reset with the scheduled-reset message; slots whose profile is missing are left as
        // they are.
        if (gameTime > 0L && Math.floorMod(gameTime, MineConstants.RESET_INTERVAL_TICKS) == 0L) {
            broadcast(server, Component.translatable("message.blueprint.mine.announcement.started"));
            int resetCount = 0;
            for (MineSavedData.MineSlot slot : data.getSlots().values()) {
                MineSavedData.EntranceRegion profile = data.getEntrance(slot.profileId()).orElse(null);
                if (profile == null) {
                    continue;
                }

                forceResetSlot(server, mineLevel, slot, profile, false);
                resetCount++;
            }

            broadcast(server, Component.translatable("message.blueprint.mine.announcement.completed"));
            return;
        }
    }

    /**
     * Evacuates each occupant through leaveMine. An occupant without a stored return point gets
     * the no-return message and stays, but still receives the evacuated message and is still
     * counted. The slot is rebuilt either way.
     */
    private static int forceResetSlot(MinecraftServer server, ServerLevel mineLevel, MineSavedData.MineSlot slot, MineSavedData.EntranceRegion profile, boolean manual) {
        List<ServerPlayer> occupants = getSlotOccupants(server, slot.slotId());
        for (ServerPlayer occupant : occupants) {
            leaveMine(occupant);
            occupant.sendSystemMessage(Component.translatable(
                    manual ? "message.blueprint.mine.force_reset_evacuated" : "message.blueprint.mine.scheduled_reset_evacuated",
                    slot.slotId() + 1
            ));
        }

        // Clearing pendingReset here means onServerTick will not rebuild the slot a second time
        // for an older queued request.
        regenerateSlot(mineLevel, slot.withPendingReset(false), profile, mineLevel.getGameTime());
        return occupants.size();
    }

    /**
     * copy() keeps the caller's component unstyled, since withStyle on a mutable component changes
     * it in place. false sends the message to chat rather than the action bar.
     */
    private static void broadcast(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message.copy().withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /**
     * Reuses the lowest slot id among slots with this profile; for example, with slots 2 and 5 on
     * the profile it returns 2. Only when no slot matches is the next unused id taken and stored
     * with no owner. The player argument is not consulted.
     */
    private static int getOrAssignSlot(ServerPlayer player, MineSavedData data, String profileId) {
        Optional<MineSavedData.MineSlot> existing = data.getSlots().values().stream()
                .filter(slot -> profileId.equals(slot.profileId()))
                .min(Comparator.comparingInt(MineSavedData.MineSlot::slotId));
        if (existing.isPresent()) {
            return existing.get().slotId();
        }

        int slotId = data.getNextUnusedSlotId();
        data.putSlot(data.getOrCreateSlot(slotId, profileId).withOwner(null));
        return slotId;
    }

    /**
     * Bedrock at the origin is what regenerateSlot's first pass places, so its presence is taken
     * to mean the slot has been built.
     */
    private static boolean isSlotGeneratedAtCurrentOrigin(ServerLevel level, int slotId) {
        return level.getBlockState(MineConstants.slotOrigin(slotId)).is(Blocks.BEDROCK);
    }

    /**
     * Writes under the same key names that leaveMine reads: positions as doubles, rotations as
     * floats, and the dimension as a resource-location string that leaveMine parses back.
     */
    private static void storeReturnPoint(ServerPlayer player) {
        CompoundTag tag = getPlayerTag(player);
        tag.putString("return_dimension", player.level().dimension().location().toString());
        tag.putDouble("return_x", player.getX());
        tag.putDouble("return_y", player.getY());
        tag.putDouble("return_z", player.getZ());
        tag.putFloat("return_yaw", player.getYRot());
        tag.putFloat("return_pitch", player.getXRot());
    }

    private static void setCurrentMine(ServerPlayer player, int slotId, String profileId) {
        CompoundTag tag = getPlayerTag(player);
        tag.putInt("current_slot", slotId);
        tag.putString("current_profile", profileId);
    }

    /**
     * Removes only the slot and profile keys; the return point stays in the tag.
     */
    public static void clearCurrentMine(ServerPlayer player) {
        CompoundTag tag = getPlayerTag(player);
        tag.remove("current_slot");
        tag.remove("current_profile");
    }

    /**
     * Creates and attaches the blueprint_mine compound on first use, so callers always get the
     * live nested tag, and writes to it are kept in the player's persistent data.
     */
    public static CompoundTag getPlayerTag(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains("blueprint_mine", Tag.TAG_COMPOUND)) {
            persistent.put("blueprint_mine", new CompoundTag());
        }
        return persistent.getCompound("blueprint_mine");
    }

    /**
     * Same create-on-demand pattern for the nested assigned_slots compound.
     */
    private static CompoundTag getAssignedSlotsTag(CompoundTag playerTag) {
        if (!playerTag.contains("assigned_slots", Tag.TAG_COMPOUND)) {
            playerTag.put("assigned_slots", new CompoundTag());
        }
        return playerTag.getCompound("assigned_slots");
    }

    private static boolean isSlotOccupied(MinecraftServer server, int slotId) {
        return !getSlotOccupants(server, slotId).isEmpty();
    }

    /**
     * getInt returns 0 for a missing key, so a player in the mine dimension without current_slot
     * counts as an occupant of slot 0.
     */
    private static List<ServerPlayer> getSlotOccupants(MinecraftServer server, int slotId) {
        return server.getPlayerList().getPlayers().stream()
                .filter(player -> player.level().dimension().equals(MineConstants.MINE_DIMENSION))
                .filter(player -> getPlayerTag(player).getInt("current_slot") == slotId)
                .collect(Collectors.toList());
    }

    /**
     * Builds in three passes: a bedrock floor over the full X/Z span at origin Y, then every cell
     * from origin Y + 1 to max Y via buildCellState, then spawn clearing and the exit pad on top.
     * The rock and ore roll is seeded with the resetCount of the slot passed in. The result of
     * withReset(gameTime) is then stored.
     */
    private static void regenerateSlot(ServerLevel level, MineSavedData.MineSlot slot, MineSavedData.EntranceRegion profile, long gameTime) {
        BlockPos origin = MineConstants.slotOrigin(slot.slotId());
        BlockPos max = MineConstants.slotMax(slot.slotId());
        int ceilingY = max.getY();
        int floorY = origin.getY() + 1;

        for (int x = origin.getX(); x <= max.getX(); x++) {
            for (int z = origin.getZ(); z <= max.getZ(); z++) {
                level.setBlockAndUpdate(new BlockPos(x, origin.getY(), z), Blocks.BEDROCK.defaultBlockState());
            }
        }

        for (int y = floorY; y <= ceilingY; y++) {
            for (int x = origin.getX(); x <= max.getX(); x++) {
                for (int z = origin.getZ(); z <= max.getZ(); z++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), buildCellState(
                            slot.slotId(),
                            profile.tier(),
                            origin,
                            x,
                            y,
                            z,
                            slot.resetCount()
                    ));
                }
            }
        }

        BlockPos spawnPos = MineConstants.slotSpawn(slot.slotId());
        // Done after the cell pass so the layout cannot leave the two blocks above the spawn
        // solid.
        level.setBlockAndUpdate(spawnPos.above(), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(spawnPos.above(2), Blocks.AIR.defaultBlockState());
        // Built last, so the pad overwrites whatever cells the layout put there.
        buildExitPad(level, slot.slotId());

        MineSavedData data = MineSavedData.get(level.getServer());
        data.putSlot(slot.withReset(gameTime));
    }

    /**
     * Builds a 3x3 pad: andesite one below the center, light blue glass at center Y, and air one
     * above. The four edge-centre andesite blocks are then replaced with glowstone, leaving the
     * corners and the middle as andesite.
     */
    private static void buildExitPad(ServerLevel level, int slotId) {
        BlockPos center = MineConstants.slotExitCenter(slotId);
        for (int x = center.getX() - 1; x <= center.getX() + 1; x++) {
            for (int z = center.getZ() - 1; z <= center.getZ() + 1; z++) {
                level.setBlockAndUpdate(new BlockPos(x, center.getY() - 1, z), Blocks.POLISHED_ANDESITE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, center.getY(), z), Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, center.getY() + 1, z), Blocks.AIR.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(center.north().below(), Blocks.GLOWSTONE.defaultBlockState());
        level.setBlockAndUpdate(center.south().below(), Blocks.GLOWSTONE.defaultBlockState());
        level.setBlockAndUpdate(center.east().below(), Blocks.GLOWSTONE.defaultBlockState());
        level.setBlockAndUpdate(center.west().below(), Blocks.GLOWSTONE.defaultBlockState());
    }

    /**
     * Local coordinates are offsets from the origin; localY starts at 1 because the floor row is
     * placed separately. Checks run in priority order and the first match wins: boundary,
     * platform, tunnel pieces, decorative wall, then rock. For example, a tunnel cell inside the
     * platform square becomes platform.
     */
    private static BlockState buildCellState(int slotId, MineTier tier, BlockPos origin, int x, int y, int z, int resetCount) {
        int localX = x - origin.getX();
        int localY = y - origin.getY();
        int localZ = z - origin.getZ();

        // Bedrock shell on all four sides and at every layer from localY 31 up.
        if (isBoundary(localX, localY, localZ)) {
            return Blocks.BEDROCK.defaultBlockState();
        }

        // Inside the platform, layer 23 is stone bricks and layers 24 to 26 are air.
        if (isEntrancePlatform(localX, localY, localZ)) {
            return localY == 23 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }

        // Within tunnels, layer 23 is a stone walkway and the other tunnel layers are air, unless
        // a beam, crossbar or torch claims the cell first.
        if (isOpenTunnel(localX, localY, localZ)) {
            if (isSupportBeam(localX, localY, localZ)) {
                return Blocks.OAK_LOG.defaultBlockState();
            }
            if (isSupportCrossbar(localX, localY, localZ)) {
                return Blocks.OAK_PLANKS.defaultBlockState();
            }
            if (isTorchPosition(localX, localY, localZ)) {
                return Blocks.TORCH.defaultBlockState();
            }
            if (localY == 23) {
                return Blocks.STONE.defaultBlockState();
            }
            return Blocks.AIR.defaultBlockState();
        }

        // Reached only outside the platform and tunnels: a cobblestone layer at localY 22 across
        // localX and localZ 15 to 33.
        if (isDecorativeWall(localX, localY, localZ)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }

        return selectMineBlock(slotId, tier, localX, localY, localZ, resetCount);
    }

    /**
     * The shell is one block thick at local 0 and 47 on X and Z; anything beyond those also counts
     * as boundary.
     */
    private static boolean isBoundary(int localX, int localY, int localZ) {
        return localX <= 0
                || localX >= 47
                || localZ <= 0
                || localZ >= 47
                || localY >= 31;
    }

    /**
     * 13x13 square (localX and localZ 18 to 30) spanning localY 23 to 26.
     */
    private static boolean isEntrancePlatform(int localX, int localY, int localZ) {
        int centerX = 24;
        int centerZ = 24;
        return localX >= centerX - 6
                && localX <= centerX + 6
                && localZ >= centerZ - 6
                && localZ <= centerZ + 6
                && localY >= floorLevel()
                && localY <= floorLevel() + 3;
    }

    /**
     * Central room 17x17 (16 to 32) over localY 20 to 25, plus four arms 5 wide (22 to 26) over
     * localY 20 to 24. Each arm runs out to 3 or 44 and overlaps the room's range, so all five
     * connect.
     */
    private static boolean isOpenTunnel(int localX, int localY, int localZ) {
        int centerX = 24;
        int centerZ = 24;
        int roomRadius = 8;
        int tunnelHalfWidth = 2;
        int minTunnel = 3;
        int maxTunnelX = 44;
        int maxTunnelZ = 44;

        boolean centralRoom = localX >= centerX - roomRadius
                && localX <= centerX + roomRadius
                && localZ >= centerZ - roomRadius
                && localZ <= centerZ + roomRadius
                && localY >= tunnelFloorCeilingMin()
                && localY <= tunnelFloorCeilingMax();

        boolean northTunnel = localX >= centerX - tunnelHalfWidth
                && localX <= centerX + tunnelHalfWidth
                && localZ >= minTunnel
                && localZ <= centerZ + roomRadius
                && localY >= tunnelFloorCeilingMin()
                && localY <= tunnelWallTop();

        boolean southTunnel = localX >= centerX - tunnelHalfWidth
                && localX <= centerX + tunnelHalfWidth
                && localZ >= centerZ - roomRadius
                && localZ <= maxTunnelZ
                && localY >= tunnelFloorCeilingMin()
                && localY <= tunnelWallTop();

        boolean westTunnel = localX >= minTunnel
                && localX <= centerX + roomRadius
                && localZ >= centerZ - tunnelHalfWidth
                && localZ <= centerZ + tunnelHalfWidth
                && localY >= tunnelFloorCeilingMin()
                && localY <= tunnelWallTop();

        boolean eastTunnel = localX >= centerX - roomRadius
                && localX <= maxTunnelX
                && localZ >= centerZ - tunnelHalfWidth
                && localZ <= centerZ + tunnelHalfWidth
                && localY >= tunnelFloorCeilingMin()
                && localY <= tunnelWallTop();

        return centralRoom || northTunnel || southTunnel || westTunnel || eastTunnel;
    }

    /**
     * Logs stand on the tunnel edges (localX 22 or 26 for lines along Z, localZ 22 or 26 for lines
     * along X) at support-line positions, from localY 20 to 24.
     */
    private static boolean isSupportBeam(int localX, int localY, int localZ) {
        if (localY < tunnelFloorCeilingMin() || localY > tunnelWallTop()) {
            return false;
        }

        int centerX = 24;
        int centerZ = 24;
        boolean northSouth = isSupportLine(localZ, MineConstants.SLOT_SIZE_Z)
                && (localX == centerX - 2 || localX == centerX + 2);
        boolean eastWest = isSupportLine(localX, MineConstants.SLOT_SIZE_X)
                && (localZ == centerZ - 2 || localZ == centerZ + 2);
        return northSouth || eastWest;
    }

    /**
     * Planks at localY 24 span 22 to 26. Beams are checked first, so both ends stay logs and
     * planks fill 23 to 25.
     */
    private static boolean isSupportCrossbar(int localX, int localY, int localZ) {
        int centerX = 24;
        int centerZ = 24;
        boolean northSouth = localY == tunnelWallTop()
                && isSupportLine(localZ, MineConstants.SLOT_SIZE_Z)
                && localX >= centerX - 2
                && localX <= centerX + 2;
        boolean eastWest = localY == tunnelWallTop()
                && isSupportLine(localX, MineConstants.SLOT_SIZE_X)
                && localZ >= centerZ - 2
                && localZ <= centerZ + 2;
        return northSouth || eastWest;
    }

    /**
     * Torches sit at floor level 23 on localX 23 or localZ 23 at torch-line spacing, replacing
     * walkway stone. This is checked only inside tunnels.
     */
    private static boolean isTorchPosition(int localX, int localY, int localZ) {
        int centerX = 24;
        int centerZ = 24;
        return localY == floorLevel()
                && ((localX == centerX - 1 && isTorchLine(localZ, MineConstants.SLOT_SIZE_Z))
                || (localZ == centerZ - 1 && isTorchLine(localX, MineConstants.SLOT_SIZE_X)));
    }

    private static boolean isDecorativeWall(int localX, int localY, int localZ) {
        int centerX = 24;
        int centerZ = 24;
        return localY == floorLevel() - 1
                && localX >= centerX - 9
                && localX <= centerX + 9
                && localZ >= centerZ - 9
                && localZ <= centerZ + 9;
    }

    /**
     * Example: slot 0, reset 0, local (1,1,1) gives 192811 + 24593 + 99859 = 317263, so value 263.
     * Since localY ≤ 10 and 263 < 930, the cell is deepslate. The ore roll passed on is value %
     * 100.
     */
    private static BlockState selectMineBlock(int slotId, MineTier tier, int localX, int localY, int localZ, int resetCount) {
        // Deterministic per-position roll in [0, 1000), varied by slot and reset count
        long value = Math.abs((slotId * 73428767L)
                + (resetCount * 912931L)
                + (localX * 192811L)
                + (localY * 24593L)
                + (localZ * 99859L)) % 1000L;

        if (localY <= 10) {
            // Only values 930 to 999 reach ore here, so the ore roll is 30 to 99.
            return value < 930L ? Blocks.DEEPSLATE.defaultBlockState() : selectOreBlock(tier, value % 100L);
        }

        if (localY <= 18) {
            // Ore values 160 to 209 give rolls 60 to 99 and 0 to 9.
            if (value < 160L) {
                return Blocks.TUFF.defaultBlockState();
            }
            if (value < 210L) {
                return selectOreBlock(tier, value % 100L);
            }
            return Blocks.DEEPSLATE.defaultBlockState();
        }

        // Ore values 90 to 119 give rolls 90 to 99 and 0 to 19.
        if (value < 90L) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (value < 120L) {
            return selectOreBlock(tier, value % 100L);
        }
        if (value < 240L) {
            return Blocks.GRANITE.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * All layout heights derive from this value, but buildCellState compares localY with a literal
     * 23, so changing the floor means changing both.
     */
    private static int floorLevel() {
        return 23;
    }

    private static int tunnelFloorCeilingMin() {
        return floorLevel() - 3;
    }

    private static int tunnelWallTop() {
        return floorLevel() + 1;
    }

    private static int tunnelFloorCeilingMax() {
        return floorLevel() + 2;
    }

    /**
     * True at 8 and every 8 after it, up to size - 9; for example 16 qualifies whenever size is at
     * least 25. The bounds keep the same margin from both ends.
     */
    private static boolean isSupportLine(int value, int size) {
        return value >= 8 && value <= size - 9 && Math.floorMod(value - 8, 8) == 0;
    }

    /**
     * Same bounds as isSupportLine, but with spacing 12: 8, 20, 32 and so on.
     */
    private static boolean isTorchLine(int value, int size) {
        return value >= 8 && value <= size - 9 && Math.floorMod(value - 8, 12) == 0;
    }

    /**
     * Every tier's weights sum to 100, so any roll from 0 to 99 lands in a band.
     */
    private static BlockState selectOreBlock(MineTier tier, long roll) {
        Block block = switch (tier) {
            case SAFE_BEGINNER -> pickOreByRoll(roll, List.of(
                    new TierOreBand(50, Blocks.COAL_ORE),
                    new TierOreBand(28, Blocks.IRON_ORE),
                    new TierOreBand(10, Blocks.COPPER_ORE),
                    new TierOreBand(7, ModBlocks.BLACKIRON_ORE.get()),
                    new TierOreBand(5, ModBlocks.BINDERSTONE_ORE.get())
            ));
            case SAFE_RARE -> pickOreByRoll(roll, List.of(
                    new TierOreBand(28, Blocks.IRON_ORE),
                    new TierOreBand(18, Blocks.GOLD_ORE),
                    new TierOreBand(18, ModBlocks.BLACKIRON_ORE.get()),
                    new TierOreBand(16, ModBlocks.SUNFIRE_CRYSTAL_ORE.get()),
                    new TierOreBand(12, ModBlocks.BINDERSTONE_ORE.get()),
                    new TierOreBand(8, Blocks.REDSTONE_ORE)
            ));
            case OUTLAW_LOW -> pickOreByRoll(roll, List.of(
                    new TierOreBand(34, Blocks.DEEPSLATE_IRON_ORE),
                    new TierOreBand(18, Blocks.DEEPSLATE_COPPER_ORE),
                    new TierOreBand(16, ModBlocks.DEEPSLATE_BLACKIRON_ORE.get()),
                    new TierOreBand(12, Blocks.REDSTONE_ORE),
                    new TierOreBand(10, ModBlocks.DEEPSLATE_BINDERSTONE_ORE.get()),
                    new TierOreBand(10, Blocks.DEEPSLATE_GOLD_ORE)
            ));
            case OUTLAW_HIGH -> pickOreByRoll(roll, List.of(
                    new TierOreBand(20, Blocks.DEEPSLATE_GOLD_ORE),
                    new TierOreBand(20, ModBlocks.DEEPSLATE_BLACKIRON_ORE.get()),
                    new TierOreBand(18, ModBlocks.DEEPSLATE_SUNFIRE_CRYSTAL_ORE.get()),
                    new TierOreBand(14, ModBlocks.DEEPSLATE_BINDERSTONE_ORE.get()),
                    new TierOreBand(14, Blocks.REDSTONE_ORE),
                    new TierOreBand(14, Blocks.LAPIS_ORE)
            ));
            case OUTLAW_PEAK -> pickOreByRoll(roll, List.of(
                    new TierOreBand(24, ModBlocks.DEEPSLATE_SUNFIRE_CRYSTAL_ORE.get()),
                    new TierOreBand(22, ModBlocks.DEEPSLATE_BLACKIRON_ORE.get()),
                    new TierOreBand(18, ModBlocks.DEEPSLATE_BINDERSTONE_ORE.get()),
                    new TierOreBand(14, Blocks.DEEPSLATE_DIAMOND_ORE),
                    new TierOreBand(12, Blocks.EMERALD_ORE),
                    new TierOreBand(10, Blocks.LAPIS_ORE)
            ));
        };

        return block.defaultBlockState();
    }

    /**
     * Subtracts weights until the cursor goes negative. Example with SAFE_BEGINNER and roll 60: 60
     * - 50 = 10, then 10 - 28 = -18, giving iron ore. Stone is returned only when the roll reaches
     * the total weight.
     */
    private static Block pickOreByRoll(long roll, List<TierOreBand> bands) {
        int cursor = (int) roll;
        for (TierOreBand band : bands) {
            cursor -= band.weight();
            if (cursor < 0) {
                return band.block();
            }
        }
        return Blocks.STONE;
    }

    /**
     * The weight is in the same units as the roll, so each band's weight is its share out of the
     * tier's total.
     */
    private record TierOreBand(int weight, Block block) {
    }
}
