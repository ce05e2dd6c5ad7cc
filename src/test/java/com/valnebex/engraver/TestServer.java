package com.valnebex.engraver;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** The stand-in server with the mod loaded, started on a world folder; code runs on its thread. */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;

    public TestServer(Path world) {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer(world);
        server.start();
    }

    public <T> T call(Supplier<T> task) {
        return server.submit(task).join();
    }

    public void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    public ServerLevel level() {
        return server.overworld();
    }

    /** A player with no client attached joins at the given position, facing yRot. */
    public ServerPlayer join(String name, double x, double y, double z, float yRot) {
        return call(() -> {
            ServerPlayer player = new ServerPlayer(server, level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
            player.setPos(x, y, z);
            player.setRot(yRot, 0);
            server.getPlayerList().placeNewPlayer(player);
            return player;
        });
    }

    @Override
    public void close() {
        server.halt(true);
    }
}
