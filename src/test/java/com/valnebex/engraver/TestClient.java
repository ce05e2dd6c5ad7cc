package com.valnebex.engraver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

/** The stand-in client with the mod loaded, running and joined to a fresh world on its integrated server. */
public final class TestClient {
    private static Minecraft minecraft;
    private static Thread loop;

    private TestClient() {
    }

    public static synchronized Minecraft minecraft() {
        if (minecraft == null) {
            try {
                minecraft = Main.boot(Files.createTempDirectory("engraver-client"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            loop = new Thread(minecraft::run, "Render thread");
            loop.setDaemon(true);
            loop.start();
            client(() -> {
                minecraft.createWorldOpenFlows().createFreshLevel("test", null, null, null, null);
                return null;
            });
            await(() -> server().getPlayerList().getPlayers().size() == 1, "joining the world");
        }
        return minecraft;
    }

    public static MinecraftServer server() {
        return minecraft.getSingleplayerServer();
    }

    public static ServerPlayer serverPlayer() {
        return server().getPlayerList().getPlayers().get(0);
    }

    /** Runs on the client thread and waits for the result. */
    public static <T> T client(Supplier<T> task) {
        return Thread.currentThread() == loop ? task.get() : CompletableFuture.supplyAsync(task, minecraft).join();
    }

    /** Runs on the server thread and waits for the result. */
    public static <T> T server(Supplier<T> task) {
        return server().isSameThread() ? task.get() : server().submit(task).join();
    }

    /** Runs body with the mod's settings of one kind read from the given TOML, then reads the game's own file again. */
    public static void withConfig(ModConfig.Type type, String toml, Runnable body) {
        try {
            Path dir = Files.createTempDirectory("config");
            Files.writeString(dir.resolve("engraver-" + type.name().toLowerCase() + ".toml"), toml);
            ModLoader.loadConfigs(type, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            body.run();
        } finally {
            ModLoader.loadConfigs(type, type == ModConfig.Type.CLIENT ? FMLPaths.CONFIGDIR.get()
                    : server().getWorldPath(LevelResource.ROOT).resolve("serverconfig"));
        }
    }

    /** Waits until the client has drawn a new frame. */
    public static void nextFrame() {
        Object frame = client(() -> minecraft.lastFrame);
        await(() -> minecraft.lastFrame != frame, "a frame");
    }

    /** Waits up to 10 s for the condition, checked on the client thread. */
    public static void await(BooleanSupplier condition, String what) {
        for (int i = 0; i < 200; i++) {
            if (client(condition::getAsBoolean)) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
