/*
 * Stores each player's single chosen profession as a string id inside a nested compound of the
 * player's persistent NBT data, and mirrors that choice onto skill categories by running
 * puffish_skills server commands. Every read and write goes through getDataTag, which creates the
 * nested compound on first access, so callers never see it missing. byId turns the stored string
 * back into an enum constant and gives empty for an id it does not know. chooseProfession refuses
 * to overwrite an existing choice, so resetProfession has to run before a player can pick again.
 */
package com.peldetra.blueprint.player;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ProfessionManager {
    private static final String ROOT_TAG = "blueprint_profession";
    private static final String CHOSEN_PROFESSION_TAG = "chosen_profession";

    private ProfessionManager() {
    }

    public static Optional<Profession> getChosenProfession(ServerPlayer player) {
        CompoundTag data = getDataTag(player);
        // A key that is absent or holds a non-string value counts as no choice.
        if (!data.contains(CHOSEN_PROFESSION_TAG, Tag.TAG_STRING)) {
            return Optional.empty();
        }

        // A stored id that matches no constant also yields empty, so hasChosenProfession reports
        // false and chooseProfession will overwrite it.
        return Profession.byId(data.getString(CHOSEN_PROFESSION_TAG));
    }

    public static boolean hasChosenProfession(ServerPlayer player) {
        return getChosenProfession(player).isPresent();
    }

    /**
     * Returns false and leaves the data untouched when a recognised choice already exists.
     */
    public static boolean chooseProfession(ServerPlayer player, Profession profession) {
        if (hasChosenProfession(player)) {
            return false;
        }

        getDataTag(player).putString(CHOSEN_PROFESSION_TAG, profession.id());
        return true;
    }

    public static void resetProfession(ServerPlayer player) {
        getDataTag(player).remove(CHOSEN_PROFESSION_TAG);
    }

    public static void syncPuffishCategories(MinecraftServer server, ServerPlayer player, Profession chosenProfession) {
        String playerName = player.getGameProfile().getName();
        // Permission level 4 lets these commands run whatever the player's own rights are, and
        // suppressed output keeps their feedback from being reported to the source.
        CommandSourceStack source = server.createCommandSourceStack().withPermission(4).withSuppressedOutput();

        // The chosen category is erased and locked along with all the others before the final
        // unlock, so the player ends with exactly one unlocked category.
        for (Profession profession : Profession.values()) {
            String categoryId = profession.categoryId().toString();
            runServerCommand(server, source, "puffish_skills category erase " + playerName + " " + categoryId);
            runServerCommand(server, source, "puffish_skills category lock " + playerName + " " + categoryId);
        }

        runServerCommand(server, source, "puffish_skills category unlock " + playerName + " " + chosenProfession.categoryId());
    }

    /**
     * The same erase-and-lock pass as syncPuffishCategories but with no unlock, leaving every
     * profession category locked.
     */
    public static void resetPuffishCategories(MinecraftServer server, ServerPlayer player) {
        String playerName = player.getGameProfile().getName();
        CommandSourceStack source = server.createCommandSourceStack().withPermission(4).withSuppressedOutput();
        for (Profession profession : Profession.values()) {
            String categoryId = profession.categoryId().toString();
            runServerCommand(server, source, "puffish_skills category erase " + playerName + " " + categoryId);
            runServerCommand(server, source, "puffish_skills category lock " + playerName + " " + categoryId);
        }
    }

    private static void runServerCommand(MinecraftServer server, CommandSourceStack source, String command) {
        server.getCommands().performPrefixedCommand(source, command);
    }

    /**
     * getCompound returns the stored child compound itself, so putString and remove on the result
     * write straight into the player's persistent data.
     */
    private static CompoundTag getDataTag(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData();
        if (!persisted.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persisted.put(ROOT_TAG, new CompoundTag());
        }

        return persisted.getCompound(ROOT_TAG);
    }

    /**
     * The id is the value persisted by chooseProfession, so changing a constant's id stops
     * existing saved choices from resolving to it.
     */
    public enum Profession {
        WARRIOR("warrior", ResourceLocation.fromNamespaceAndPath("blueprint", "warrior")),
        ASSASSIN("assassin", ResourceLocation.fromNamespaceAndPath("blueprint", "assassin")),
        RANGER("ranger", ResourceLocation.fromNamespaceAndPath("blueprint", "ranger")),
        MAGE("mage", ResourceLocation.fromNamespaceAndPath("blueprint", "mage")),
        PALADIN("paladin", ResourceLocation.fromNamespaceAndPath("blueprint", "paladin")),
        PRIEST("priest", ResourceLocation.fromNamespaceAndPath("blueprint", "priest")),
        LIFE_ARTISAN("life_artisan", ResourceLocation.fromNamespaceAndPath("blueprint", "life_artisan")),
        SMITHING("smithing", ResourceLocation.fromNamespaceAndPath("blueprint", "smithing"));

        private final String id;
        private final ResourceLocation categoryId;

        Profession(String id, ResourceLocation categoryId) {
            this.id = id;
            this.categoryId = categoryId;
        }

        public String id() {
            return this.id;
        }

        public String translationKey() {
            return "profession.blueprint." + this.id;
        }

        public Component displayName() {
            return Component.translatable(this.translationKey());
        }

        public ResourceLocation categoryId() {
            return this.categoryId;
        }

        /**
         * Matching ignores case, so "Mage" normalises to "mage" and returns MAGE; null, empty or
         * whitespace-only input returns empty without scanning, and Locale.ROOT keeps the lowering
         * independent of the server's locale.
         */
        public static Optional<Profession> byId(String raw) {
            if (raw == null || raw.isBlank()) {
                return Optional.empty();
            }

            String normalized = raw.toLowerCase(Locale.ROOT);
            return Arrays.stream(values())
                    .filter(profession -> profession.id.equals(normalized))
                    .findFirst();
        }
    }
}
