// Stand-in for Minecraft's Minecraft: the client singleton and its loop (20 ticks a second: tasks, level, tick event,
// screen, sounds, one non-drawing frame), joining the integrated server and leaving it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.worldselection.WorldOpenFlows;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    /**
     * The GUI size is fixed here, while the real client takes the GUI-scaled size of its window.
     */
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final MultiBufferSource BUFFERS = new MultiBufferSource() { };
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable private MinecraftServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /** Keys held down (GLFW codes). */
    public final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();
    /** What the last frame's screen drew. */
    public GuiGraphics lastFrame = new GuiGraphics();
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        // Null always leaves no screen here; the real client opens the title screen instead when
        // no level is loaded.
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Joins the integrated server as its player, over an in-process connection. */
    public void joinLocalServer(MinecraftServer server) {
        singleplayerServer = server;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        ServerPlayer serverPlayer = server.submit(() -> new ServerPlayer(server, server.overworld(), profile)).join();
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        ClientPacketListener connection = new ClientPacketListener(this, clientLevel,
                packet -> Connection.deliver(packet, server, serverPlayer.connection),
                () -> server.execute(() -> server.getPlayerList().remove(serverPlayer)));
        serverPlayer.connection.attach(packet -> Connection.deliver(packet, this, connection));
        level = clientLevel;
        levelRenderer.setLevel(clientLevel);
        player = new LocalPlayer(clientLevel, profile, connection);
        gameMode = new MultiPlayerGameMode(connection);
        server.execute(() -> server.getPlayerList().placeNewPlayer(serverPlayer));
        setScreen(null);
    }

    /** Leaves the world: the connection closes and the integrated server stops. */
    public void disconnect(Screen next) {
        if (level != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            level.disconnect();
            soundManager.stopAll();
            level = null;
            player = null;
            gameMode = null;
            levelRenderer.setLevel(null);
        }
        if (singleplayerServer != null) singleplayerServer.halt(true);
        singleplayerServer = null;
        setScreen(next);
    }

    /** The client loop: 20 ticks a second on this thread until stop(), starting on the title screen. */
    public void run() {
        setScreen(new TitleScreen());
        // Each pass is paced to 50 ms and draws one frame, while the real client ticks at 20 a
        // second but renders frames as often as it can between ticks.
        for (long next = System.nanoTime(); running; next += 50_000_000L) {
            runAllTasks();
            if (level != null && player != null) {
                level.tick();
                gameRenderer.getMainCamera().setPosition(player.position().add(0, 1.62, 0));
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            if (screen != null) screen.tick();
            soundManager.tick();
            render();
            long wait = next + 50_000_000L - System.nanoTime();
            if (wait > 0) {
                java.util.concurrent.locks.LockSupport.parkNanos(wait);
            }
        }
    }

    /** One frame: the block entity renderers draw each loaded block entity relative to the camera, then the screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void render() {
        itemRenderer.drawn.clear();
        if (level != null) {
            Vec3 camera = gameRenderer.getMainCamera().getPosition();
            for (BlockEntity be : level.blockEntitiesIn(null)) {
                BlockEntityRendererProvider provider = blockEntityRenderers.get(be.getType());
                if (provider == null) continue;
                PoseStack pose = new PoseStack();
                pose.translate(be.getBlockPos().getX() - camera.x, be.getBlockPos().getY() - camera.y, be.getBlockPos().getZ() - camera.z);
                ((BlockEntityRenderer) renderers.computeIfAbsent(be.getType(),
                        t -> provider.create(new BlockEntityRendererProvider.Context(itemRenderer))))
                        .render(be, 0, pose, BUFFERS, 0xF000F0, 0);
            }
        }
        GuiGraphics frame = new GuiGraphics();
        // The mouse is always reported at 0, 0 with a partial tick of 0, unlike the real client,
        // which passes the cursor position.
        if (screen != null) screen.render(frame, 0, 0, 0);
        lastFrame = frame;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public void stop() {
        running = false;
    }
}
