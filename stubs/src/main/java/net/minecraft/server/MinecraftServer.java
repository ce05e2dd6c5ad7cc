// Stand-in for Minecraft's MinecraftServer: the game server; its running loop is not built yet.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public abstract class MinecraftServer {
    public PlayerList getPlayerList() {
        throw new UnsupportedOperationException("stand-in: server players");
    }

    public ServerLevel overworld() {
        ServerLevel level = getLevel(Level.OVERWORLD);
        if (level == null) throw new IllegalStateException("No overworld");
        return level;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        throw new UnsupportedOperationException("stand-in: server levels");
    }

    public Path getWorldPath(LevelResource resource) {
        throw new UnsupportedOperationException("stand-in: world storage");
    }

    public void execute(Runnable task) {
        throw new UnsupportedOperationException("stand-in: server thread");
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        throw new UnsupportedOperationException("stand-in: server thread");
    }
}
