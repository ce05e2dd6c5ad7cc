package com.valnebex.engraver.server;

import com.valnebex.engraver.audio.AudioInfo;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Content-addressed file store for engraved audio, shared by every engraver in a world.
 * Files are {@code world/engraver/audio/<hash>.dat}; a soft-reference cache avoids re-reading
 * hot files from disk, and the GC evicts entries as memory pressure demands.
 */
public final class AudioStore {
    /** Soft refs: cached bytes survive only until the GC needs the memory. */
    private static final Map<String, SoftReference<byte[]>> CACHE = new ConcurrentHashMap<>();

    private AudioStore() {}

    public static Path dir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("engraver").resolve("audio");
    }

    private static Path file(MinecraftServer server, String hash) {
        // The hash gates the path - anything else (e.g. "..") must never reach the filesystem.
        if (!AudioInfo.isValidHash(hash)) throw new IllegalArgumentException("bad hash");
        return dir(server).resolve(hash + ".dat");
    }

    public static boolean has(MinecraftServer server, String hash) {
        return AudioInfo.isValidHash(hash) && Files.isRegularFile(file(server, hash));
    }

    /**
     * Store {@code data} under its hash. Written to a temp file then atomically moved into
     * place, so a crash mid-write never leaves a truncated {@code .dat}.
     */
    public static void save(MinecraftServer server, String hash, byte[] data) throws IOException {
        Path target = file(server, hash);
        Files.createDirectories(target.getParent());
        Path tmp = target.resolveSibling(hash + ".tmp");
        Files.write(tmp, data);
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        CACHE.put(hash, new SoftReference<>(data));
    }

    /** The audio bytes for {@code hash}, or null when neither cache nor disk has them. */
    @Nullable
    public static byte[] read(MinecraftServer server, String hash) throws IOException {
        if (!AudioInfo.isValidHash(hash)) return null;
        SoftReference<byte[]> ref = CACHE.get(hash);
        byte[] cached = ref == null ? null : ref.get();
        if (cached != null) return cached;
        Path p = file(server, hash);
        if (!Files.isRegularFile(p)) return null;
        byte[] data = Files.readAllBytes(p);
        CACHE.put(hash, new SoftReference<>(data));
        return data;
    }

    /** Drop all cached bytes, called on server stop. */
    public static void clearCache() {
        CACHE.clear();
    }
}
