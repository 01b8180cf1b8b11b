// Stand-in for the game's launcher (the host program), written for this project's callers.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * A singleplayer game: the mod loaded as FML does (once per JVM: the registries are static), an
 * integrated server with its levels and the operator "Dev", a client (LocalPlayer, mirrored
 * ClientLevel, screens, a GLFW window when there is a display) and the loop that ticks both.
 * The console and the tests drive it alike: {@link #console(String)} and {@link #tick(int)}.
 */
public final class Game {
    public static final String DEFAULT_MOD_CLASS = "com.peldetra.blueprint.BlueprintMod";
    private static final Map<String, Runnable> ENTRY_POINTS = Map.of(
            "puffish_skills", net.puffish.skillsmod.SkillsMod::init,
            "spell_engine", net.spell_engine.SpellEngineMod::init,
            "factionwar", com.peldetra.factionwar.FactionWarMod::init,
            "othermod", OtherMods::othermod,
            "rogues", () -> OtherMods.weapons("rogues"),
            "archers", () -> OtherMods.weapons("archers"),
            "wizards", () -> OtherMods.weapons("wizards"),
            "paladins", () -> OtherMods.weapons("paladins"));

    // What the mod registered (filled once per JVM by load)
    public static String modId;
    public static IEventBus modBus;
    public static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public final MinecraftServer server = new MinecraftServer();
    /** Dev on the server; a new object after each respawn (see {@link #respawn(boolean)}). */
    public ServerPlayer player;
    public final Minecraft minecraft = Minecraft.getInstance();
    public final LocalPlayer clientPlayer;
    /** Payloads as each side received them (decoded from their bytes), in order. */
    public final List<CustomPacketPayload> clientReceived = new ArrayList<>();
    public final List<CustomPacketPayload> serverReceived = new ArrayList<>();
    private final Deque<Runnable> serverWork = new ArrayDeque<>();
    private final Deque<Runnable> clientWork = new ArrayDeque<>();
    private final Map<ResourceKey<Level>, ClientLevel> clientLevels = new HashMap<>();
    private AbstractContainerMenu shownMenu;
    private int packetsSeen;
    private boolean running = true;
    /** Where the world is kept across restarts ({@link GameSave}); null: a world kept in memory only. */
    private final Path worldDir;

    /**
     * Loads the mod the way FML does, once per JVM: side, game folder and mod list first, then the
     * vanilla registries, the mod's constructor on a fresh mod bus, the registry events, payloads,
     * screens and the entry points of the other mods listed.
     */
    public static synchronized void load(Path gameDir, Collection<String> mods, String modClass) throws Exception {
        if (modBus != null) return;
        // The side is always set to the client, so this game never runs as a dedicated server and
        // the screen registration below always happens.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.setGameDir(gameDir);
        modId = readModId();
        List<String> loaded = new ArrayList<>(List.of(modId));
        loaded.addAll(mods);
        ModList.setLoadedMods(loaded);
        for (String vanilla : List.of("net.minecraft.world.item.Items", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.npc.VillagerType",
                "net.minecraft.world.entity.npc.VillagerProfession")) {
            Class.forName(vanilla, true, Game.class.getClassLoader());
        }
        IEventBus bus = BusBuilder.builder().build();
        try {
            Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, new ModContainer(modId));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
        bus.start();
        List<Registry<?>> order = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
        for (Registry<?> registry : order) bus.post(new RegisterEvent(registry.key(), registry));
        bus.post(new RegisterPayloadHandlersEvent(PAYLOADS));
        if (FMLEnvironment.dist == Dist.CLIENT) bus.post(new RegisterMenuScreensEvent(SCREENS));
        for (String mod : mods) {
            Runnable init = ENTRY_POINTS.get(mod);
            if (init == null) System.out.println("[host] no stand-in for mod " + mod + ", ignored");
            else init.run();
        }
        modBus = bus;
    }

    private static String readModId() throws IOException {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IOException("META-INF/neoforge.mods.toml is not on the classpath");
            // Only the first modId line in the file is taken, while FML loads every [[mods]] entry
            // it declares.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IOException("no modId in META-INF/neoforge.mods.toml");
            return m.group(1);
        }
    }

    /** Every data/<ns>/dimension/<name>.json on the classpath, as ns:name. */
    static List<ResourceLocation> dimensionFiles() throws Exception {
        Pattern file = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
        TreeSet<String> ids = new TreeSet<>();
        Enumeration<URL> roots = Game.class.getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            List<String> names = new ArrayList<>();
            if (root.getProtocol().equals("jar")) {
                ((JarURLConnection) root.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
            } else if (root.getProtocol().equals("file")) {
                Path data = Path.of(root.toURI());
                try (Stream<Path> walk = Files.walk(data, 3)) {
                    walk.forEach(p -> names.add("data/" + data.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
            for (String name : names) {
                Matcher m = file.matcher(name);
                if (m.matches()) ids.add(m.group(1) + ":" + m.group(2));
            }
        }
        return ids.stream().map(ResourceLocation::parse).toList();
    }

    /** Loads the mod if needed, then starts the server and the client and lets Dev join, in a new world kept in memory only. */
    public static Game start(Path gameDir, Collection<String> mods, boolean window) throws Exception {
        return start(gameDir, mods, window, false);
    }

    /** The same; when saved, the world is loaded from gameDir/world if it was saved there, and saved there on quit. */
    public static Game start(Path gameDir, Collection<String> mods, boolean window, boolean saved) throws Exception {
        load(gameDir, mods, DEFAULT_MOD_CLASS);
        return new Game(window, saved ? gameDir.resolve("world") : null);
    }

    private Game(boolean window, Path worldDir) throws Exception {
        this.worldDir = worldDir;
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        for (ResourceLocation id : dimensionFiles()) server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id)));
        VanillaCommands.register(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ClientLevel clientLevel = clientLevel(Level.OVERWORLD);
        clientPlayer = new LocalPlayer(clientLevel, profile);
        clientLevel.addFreshEntity(clientPlayer);
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        minecraft.gameMode = new MultiPlayerGameMode(new MenuSink());
        minecraft.setScreen(null);
        PacketDistributor.setConnection(p -> deliver(p, true, null), (target, p) -> deliver(p, false, target));
        minecraft.closeWindow(); // one left open by an earlier game in this JVM
        if (window && System.getenv("DISPLAY") != null && minecraft.openWindow(854, 480, "Blueprint (" + modId + ")")) {
            System.out.println("[host] window open, " + minecraft.getWindow().getGuiScaledWidth() + "x" + minecraft.getWindow().getGuiScaledHeight());
        }

        // A world kept in memory starts without Pufferfish's Skills state, as a new world does.
        if (worldDir == null && ModList.get().isLoaded("puffish_skills")) net.puffish.skillsmod.api.SkillsAPI.load(new CompoundTag());
        if (worldDir != null && GameSave.loadLevels(server, worldDir)) System.out.println("[host] world loaded from " + worldDir);
        player = worldDir == null ? null : GameSave.loadPlayer(server, worldDir, profile);
        if (player == null) {
            player = new ServerPlayer(server, server.overworld(), profile);
            // A new player starts at 0.5, 0, 0.5 in the overworld, not at the level's shared spawn
            // point as in vanilla.
            player.setPos(0.5, 0.0, 0.5);
        }
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        runWork(serverWork);
        clientTick(false);
    }

    public boolean isRunning() { return running; }

    // --- the loop

    /** Runs the loop at 20 ticks a second until quit: each tick first takes one console line, if any. */
    public void run(java.util.concurrent.BlockingQueue<String> lines) throws InterruptedException {
        long next = System.nanoTime();
        while (running) {
            String line = lines.poll();
            if (line != null) console(line);
            if (!running) break;
            try {
                tick();
            } catch (RuntimeException e) {
                System.out.println("[host] the game crashed in a tick:");
                e.printStackTrace(System.out);
                quit();
                break;
            }
            next += 50_000_000L;
            // A late tick restarts the schedule from now, so lost time is dropped; vanilla's
            // server instead runs overdue ticks back to back unless it falls far behind.
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks && running; i++) tick();
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        // A dead player comes back on the next tick by itself, where in vanilla, without the
        // immediate-respawn rule, the client must ask to respawn from the death screen.
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) if (p.isDeadOrDying()) respawn(p, false);
        runWork(serverWork);
        server.tickServer();
        // Entities are gathered before any ticks, so one moved to another level ticks once.
        List<Entity> entities = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            tickBlockEntities(level);
            entities.addAll(level.getAllEntities());
        }
        for (Entity entity : entities) {
            if (!entity.isRemoved()) tickEntity(entity);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
            // Here a null menu means none is open; vanilla never leaves it null but falls back to
            // the player's inventory menu.
            if (p.containerMenu != null && !p.containerMenu.stillValid(p)) p.closeContainer();
            if (p.containerMenu != null) p.containerMenu.broadcastChanges();
        }
        clientTick(true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void tickBlockEntities(Level level) {
        for (BlockEntity blockEntity : List.copyOf(level.getBlockEntities().values())) {
            BlockState state = blockEntity.getBlockState();
            if (blockEntity.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(level, state, (BlockEntityType) blockEntity.getType());
            if (ticker != null) ticker.tick(level, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    private static void tickEntity(Entity entity) {
        entity.tick();
        if (entity instanceof LivingEntity living) {
            var effects = living.getActiveEffectsMap();
            for (var effect : List.copyOf(effects.entrySet())) {
                if (!effect.getValue().tick(living, () -> { })) effects.remove(effect.getKey(), effect.getValue());
            }
            living.updatingUsingItem();
        }
        if (entity instanceof Player player) {
            player.getCooldowns().tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    private void clientTick(boolean full) {
        ClientLevel level = clientLevel(player.level().dimension());
        if (minecraft.level != level) {
            minecraft.level.removeEntity(clientPlayer);
            level.addFreshEntity(clientPlayer);
            minecraft.level = level;
        }
        mirrorBlocks(player.serverLevel(), level);
        clientPlayer.setPos(player.getX(), player.getY(), player.getZ());
        clientPlayer.setShiftKeyDown(player.isShiftKeyDown());
        clientPlayer.setHealth(player.getHealth());
        Inventory from = player.getInventory();
        Inventory to = clientPlayer.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
        }
        to.selected = from.selected;
        syncMenu();
        readPackets();
        runWork(clientWork);
        if (!full) return;
        tickBlockEntities(level);
        clientPlayer.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(clientPlayer));
        if (minecraft.getWindow() != null) GLFW.glfwPollEvents();
        if (minecraft.screen != null) minecraft.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private ClientLevel clientLevel(ResourceKey<Level> dimension) {
        return clientLevels.computeIfAbsent(dimension, ClientLevel::new);
    }

    /** Changed blocks reach the client as a chunk would: a new block entity is loaded from getUpdateTag, a changed one from its update packet. */
    private static void mirrorBlocks(ServerLevel from, ClientLevel to) {
        for (BlockPos pos : List.copyOf(from.changedBlocks)) {
            BlockEntity serverSide = from.getBlockEntity(pos);
            BlockEntity before = to.getBlockEntity(pos);
            to.setBlock(pos, from.getBlockState(pos), 3);
            BlockEntity clientSide = to.getBlockEntity(pos);
            if (serverSide == null || clientSide == null) continue;
            if (clientSide != before) clientSide.handleUpdateTag(serverSide.getUpdateTag(RegistryAccess.BUILT_IN), RegistryAccess.BUILT_IN);
            else if (serverSide.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) clientSide.handleUpdateTag(packet.getTag(), RegistryAccess.BUILT_IN);
        }
        from.changedBlocks.clear();
        to.changedBlocks.clear();
    }

    /** A new server menu gets its client menu (from the menu type's buffer factory) and the screen registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void syncMenu() {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == shownMenu) return;
        shownMenu = menu;
        if (menu == null) {
            if (clientPlayer.containerMenu != null) clientPlayer.clientSideCloseContainer();
            return;
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        if (player.openMenuData != null) player.openMenuData.accept(out);
        AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, clientPlayer.getInventory(), new RegistryFriendlyByteBuf(bytes(out)));
        clientPlayer.containerMenu = clientMenu;
        menu.setSynchronizer(new ContainerSynchronizer() {
            public void sendInitialData(AbstractContainerMenu m, List<ItemStack> items, ItemStack carried, int[] data) {
                clientMenu.initializeContents(m.getStateId(), items, carried);
                for (int i = 0; i < data.length; i++) clientMenu.setData(i, data[i]);
            }
            public void sendSlotChange(AbstractContainerMenu m, int slot, ItemStack stack) { clientMenu.setItem(slot, m.getStateId(), stack); }
            public void sendCarriedChange(AbstractContainerMenu m, ItemStack stack) { clientMenu.setCarried(stack); }
            public void sendDataChange(AbstractContainerMenu m, int id, int value) { clientMenu.setData(id, value); }
        });
        MenuScreens.ScreenConstructor constructor = SCREENS.get(menu.getType());
        if (constructor == null) {
            System.out.println("[host] no screen registered for " + BuiltInRegistries.MENU.getKey(menu.getType()));
            return;
        }
        Component title = player.openMenuTitle != null ? player.openMenuTitle : Component.empty();
        minecraft.setScreen((Screen) constructor.create(clientMenu, clientPlayer.getInventory(), title));
    }

    /** The client's menu actions, reaching the server player's open menu (as the click packets do). */
    private final class MenuSink implements MultiPlayerGameMode.ServerSink {
        private AbstractContainerMenu menu(int containerId) {
            AbstractContainerMenu menu = player.containerMenu;
            return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
        }

        public void handleContainerButtonClick(int containerId, int buttonId) {
            AbstractContainerMenu menu = menu(containerId);
            if (menu != null && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
        }

        public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
            AbstractContainerMenu menu = menu(containerId);
            if (menu == null) return;
            menu.clicked(slotId, button, clickType, player);
            menu.broadcastChanges();
        }

        public void handleContainerClose(int containerId) {
            if (player.containerMenu != null && player.containerMenu.containerId == containerId) player.closeContainer();
        }
    }

    /** Packets the server sent the player: titles are printed, block entity data reaches the client's block entity. */
    private void readPackets() {
        List<Packet<?>> sent = player.connection.sentPackets;
        for (; packetsSeen < sent.size(); packetsSeen++) {
            Packet<?> packet = sent.get(packetsSeen);
            if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[title] " + title.text().getString());
            else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) System.out.println("[subtitle] " + subtitle.text().getString());
            else if (packet instanceof ClientboundBlockEntityDataPacket data && minecraft.level.getBlockEntity(data.getPos()) != null) {
                minecraft.level.getBlockEntity(data.getPos()).handleUpdateTag(data.getTag(), RegistryAccess.BUILT_IN);
            }
        }
    }

    // --- payloads

    private record Context(Player player, Deque<Runnable> work) implements IPayloadContext {
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            work.add(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }
    }

    /** A payload crosses as bytes through its codec and reaches the handler registered for it on the other side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload payload, boolean toServer, ServerPlayer target) {
        PayloadRegistration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || !(toServer ? registration.toServer() : registration.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        if (!toServer && target != player) return; // only Dev has a client
        StreamCodec codec = registration.codec();
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        // The handler runs at once inside the sender's call, in the same tick, whereas over a real
        // connection the other side receives the payload later.
        CustomPacketPayload received = (CustomPacketPayload) codec.decode(new RegistryFriendlyByteBuf(bytes(out)));
        (toServer ? serverReceived : clientReceived).add(received);
        ((IPayloadHandler) registration.handler()).handle(received, new Context(toServer ? player : clientPlayer, toServer ? serverWork : clientWork));
    }

    private static byte[] bytes(RegistryFriendlyByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private static void runWork(Deque<Runnable> work) {
        for (Runnable task; (task = work.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // --- the console

    /** Runs one console line (see the README's table); false once the game quits. */
    public boolean console(String line) {
        line = line.strip();
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        try {
            if (line.isEmpty()) return running;
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            } else {
                switch (words[0]) {
                    case "tick" -> tick(Integer.parseInt(rest));
                    case "use" -> {
                        String[] xyz = rest.split("\\s+");
                        useBlock(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
                    }
                    case "useitem" -> {
                        for (InteractionHand hand : InteractionHand.values()) {
                            if (!player.getItemInHand(hand).isEmpty() && useItem(hand).consumesAction()) break;
                        }
                    }
                    case "interact" -> interact(select(rest));
                    case "attack" -> attack(select(rest));
                    case "sneak" -> {
                        player.setShiftKeyDown(rest.equals("on"));
                        clientPlayer.setShiftKeyDown(rest.equals("on"));
                    }
                    case "select" -> {
                        int slot = Integer.parseInt(rest);
                        if (!Inventory.isHotbarSlot(slot)) throw new IllegalArgumentException("hotbar slots are 0 to 8");
                        player.getInventory().selected = slot;
                        clientPlayer.getInventory().selected = slot;
                    }
                    case "screenshot" -> {
                        minecraft.saveScreenshot(new File(rest));
                        System.out.println("[host] screenshot " + rest + (minecraft.screen == null ? " (no screen open)" : " of " + minecraft.screen.getClass().getSimpleName()));
                    }
                    case "tab" -> tab();
                    case "inventory" -> inventory();
                    case "join" -> join(rest);
                    case "respawn" -> {
                        if (rest.equals("end")) respawn(true);
                        else if (player.isDeadOrDying()) respawn(false);
                        else System.out.println("[host] Dev is alive (a dead player respawns on the next tick; \"respawn end\" returns from the End)");
                    }
                    case "quit" -> quit();
                    default -> System.out.println("[host] unknown line: " + line
                            + " (try /<command>, tick N, use X Y Z, useitem, interact <selector>, attack <selector>, sneak on|off, select N, screenshot FILE, tab, inventory, respawn [end], join NAME, quit)");
                }
            }
        } catch (Exception e) {
            System.out.println("[host] " + line + ": " + e);
            if (e instanceof RuntimeException && !(e instanceof IllegalArgumentException || e instanceof IndexOutOfBoundsException)) e.printStackTrace(System.out);
        }
        readPackets();
        return running;
    }

    /** What the inventory screen and the HUD show: each filled slot (0-35 main, 36-39 armour, 40 offhand) with its count and durability; health, food and effects. */
    public void inventory() {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            System.out.println("[inventory] " + i + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                    + (stack.isDamageableItem() ? " durability " + (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage() : ""));
        }
        StringBuilder effects = new StringBuilder();
        for (var effect : player.getActiveEffects()) {
            effects.append(", ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value())).append(' ').append(effect.getAmplifier() + 1)
                    .append(" (").append(effect.getDuration()).append(" ticks)");
        }
        System.out.println("[inventory] health " + player.getHealth() + "/" + player.getMaxHealth()
                + (player.getAbsorptionAmount() > 0 ? " + absorption " + player.getAbsorptionAmount() : "")
                + ", food " + player.getFoodData().getFoodLevel() + " saturation " + player.getFoodData().getSaturationLevel() + effects);
    }

    private Entity select(String selector) throws Exception {
        return EntityArgument.entity().parse(new StringReader(selector)).findSingleEntity(player.createCommandSourceStack());
    }

    /** A right-click on a block, as the client tries it: with each hand, the block's interaction, then the held item's use. */
    public InteractionResult useBlock(BlockPos pos) {
        if (!player.canInteractWithBlock(pos, 1.0)) {
            System.out.println("[host] " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " is out of reach");
            return InteractionResult.FAIL;
        }
        // The hit is always on the top face at the block's centre, whereas a real client sends the
        // face and point it aimed at, so uses that depend on the face act as if clicked from
        // above.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            if (!player.getItemInHand(hand).isEmpty() && (result = useItem(hand)).consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    private InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (player.isShiftKeyDown() && holding) return InteractionResult.PASS;
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        ItemInteractionResult itemResult = state.useItemOn(stack, player.level(), player, hand, hit);
        if (itemResult.consumesAction()) return itemResult.result();
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = state.useWithoutItem(player.level(), player, hit);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** A right-click with the held item: NeoForge's event, then the item's use; a use with a duration goes on over the ticks. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(player.level(), player, hand);
        ItemStack result = holder.getObject();
        if (result != stack || result.getCount() != count) player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        return holder.getResult();
    }

    /** A right-click on an entity: EntityInteractSpecific, then EntityInteract and the entity's own interaction, then the held item's use. */
    public InteractionResult interact(Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            var specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target));
            if (specific.isCanceled() && specific.getCancellationResult().consumesAction()) return specific.getCancellationResult();
            var interact = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
            InteractionResult result = interact.isCanceled() ? interact.getCancellationResult() : target.interact(player, hand);
            if (result.consumesAction() || interact.isCanceled()) return result;
            if (!player.getItemInHand(hand).isEmpty() && (result = useItem(hand)).consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** A hit: AttackEntityEvent, then player-attack damage of the player's attack damage attribute; the target's health is printed. */
    public boolean attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) return false;
        if (!(target instanceof LivingEntity living)) return false;
        // Only the attribute's damage is dealt: vanilla's player attack also scales it by attack
        // strength and adds critical hits, enchantment bonuses, knockback and sweeps, none of
        // which happen here.
        boolean hurt = living.hurt(player.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        System.out.println("[host] " + target.getName().getString() + (living.isDeadOrDying() ? " died" : " health " + living.getHealth() + "/" + living.getMaxHealth()));
        return hurt;
    }

    /**
     * Respawn after a death, or the return from the End (endConquered), as the game's player list
     * does it: a new ServerPlayer takes the old one's place and connection, at its respawn point (or
     * the world spawn). It keeps the respawn point; the inventory comes along on return from the End
     * or under keepInventory; health, food and effects only on return from the End. The mod's own
     * data goes across in NeoForge's Clone event, then PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(boolean endConquered) {
        return respawn(player, endConquered);
    }

    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        old.closeContainer();
        server.getPlayerList().remove(old);
        BlockPos spawn = old.getRespawnPosition();
        // The stored respawn point is used as it is, without vanilla's check that its bed or
        // anchor still stands; with none, the player goes to 0.5, 0, 0.5 rather than the level's
        // shared spawn.
        ServerLevel level = spawn == null ? null : server.getLevel(old.getRespawnDimension());
        if (level == null) {
            level = server.overworld();
            spawn = null;
        }
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.setRespawnPosition(old.getRespawnDimension(), old.getRespawnPosition(), 0.0F, false, false);
        if (spawn == null) fresh.setPos(0.5, 0.0, 0.5);
        else fresh.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        if (endConquered || level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) fresh.getInventory().setItem(i, old.getInventory().getItem(i));
            fresh.getInventory().selected = old.getInventory().selected;
        }
        if (endConquered) {
            fresh.setHealth(old.getHealth());
            fresh.getFoodData().setFoodLevel(old.getFoodData().getFoodLevel());
            fresh.getFoodData().setSaturation(old.getFoodData().getSaturationLevel());
            old.getActiveEffects().forEach(effect -> fresh.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect)));
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !endConquered));
        server.getPlayerList().placeNewPlayer(fresh);
        if (old == player) player = fresh;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        System.out.println("[host] " + old.getGameProfile().getName() + (endConquered ? " returned from the End" : " respawned"));
        return fresh;
    }

    /** Another player joins (an operator without a client, at the world spawn); its messages print as [chat NAME]. */
    public ServerPlayer join(String name) {
        if (!name.matches("\\w{3,16}") || server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException("no new player name: " + name);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer saved;
        try {
            saved = worldDir == null ? null : GameSave.loadPlayer(server, worldDir, profile);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ServerPlayer other = saved != null ? saved : new ServerPlayer(server, server.overworld(), profile);
        other.connection.shownAs = " " + name;
        if (saved == null) other.setPos(0.5, 0.0, 0.5);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(other);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        System.out.println("[host] " + name + " joined");
        return other;
    }

    /** The creative inventory's part: each tab's displayed items, in order, printed and returned. */
    public List<ItemStack> tab() {
        List<ItemStack> all = new ArrayList<>();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(player.hasPermissions(2), RegistryAccess.BUILT_IN));
            System.out.println("[tab] " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + " \"" + tab.getDisplayName().getString() + "\"");
            int i = 0;
            for (ItemStack stack : tab.getDisplayItems()) {
                System.out.println("[tab] " + ++i + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\"");
                all.add(stack);
            }
        }
        return Collections.unmodifiableList(all);
    }

    /** Saves the world (when it is kept) and stops the game. */
    public void quit() {
        save();
        running = false;
        minecraft.closeWindow();
        System.out.println("[host] bye");
    }

    /** Writes the levels, their saved data and the players into the world folder (see {@link GameSave}). */
    public void save() {
        // The world is written only when save runs, as on quit, not on a timer as vanilla's
        // autosave does.
        if (worldDir == null) return;
        try {
            GameSave.save(server, worldDir);
            System.out.println("[host] world saved in " + worldDir);
        } catch (IOException e) {
            System.out.println("[host] the world could not be saved in " + worldDir + ": " + e);
        }
    }
}
