// Stand-in for Minecraft's MinecraftServer: runs 20 ticks a second on its own thread with a task queue, holds the
// flat overworld and the players, and saves the world to its folder when it stops (read back when it starts).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private ServerLevel overworld;
    private Thread thread;
    private volatile boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath();
    }

    /** Loads the server config and the saved world, then starts the server thread. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        ModLoader.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        overworld = new ServerLevel(this, Level.OVERWORLD, worldDir);
        running = true;
        thread = new Thread(this::run, "Server thread");
        thread.start();
    }

    private void run() {
        try {
            for (long next = System.nanoTime(); running; next += 50_000_000L) {
                runAllTasks();
                tickServer();
                long wait = next + 50_000_000L - System.nanoTime();
                if (wait > 0) LockSupport.parkNanos(wait);
            }
            runAllTasks();
            playerList.removeAll();
            overworld.save();
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
            ServerLifecycleHooks.setCurrentServer(null);
            stopped.complete(null);
        } catch (Throwable t) {
            stopped.completeExceptionally(t);
            throw t;
        }
    }

    /**
     * Posts only ServerTickEvent.Post. NeoForge on a real server also posts ServerTickEvent.Pre
     * before the tick.
     */
    protected void tickServer() {
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    private void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Stops the loop, saves the world and waits until that is done. */
    public void halt(boolean wait) {
        running = false;
        if (wait && !isSameThread()) stopped.join();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return dimension.equals(Level.OVERWORLD) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return java.util.List.of(overworld);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /**
     * Always queues the task, even when called on the server thread. Minecraft's submit runs the
     * supplier at once on that thread and returns a completed future.
     */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, tasks::add);
    }
}
