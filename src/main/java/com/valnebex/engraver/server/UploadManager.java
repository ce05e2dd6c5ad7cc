/*
 * Runs one engraving upload per player, keyed by UUID. onStart validates the open menu, disc, hash
 * and size, takes the engraver lock, and then either finishes at once when the store already has
 * that hash or registers the upload and asks the client for data. onChunk accepts only contiguous
 * chunks; when the buffer fills it removes the entry and hands hashing and saving to the IO pool,
 * whose result comes back to the server thread to engrave or report an error. tick expires stalled
 * uploads, and each path that ends an upload after the lock is taken releases it through unlock.
 * The IO task never touches the upload map, only the one captured upload.
 */
package com.valnebex.engraver.server;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.menu.EngraverMenu;
import com.valnebex.engraver.network.ModPayloads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Server half of the engrave transfer: collects chunks for one in-progress upload per player,
 * verifies the hash, stores the file (unless already present), and writes the audio onto the disc
 * in the engraver. Also handles the 60-second stall timeout and releases the block lock whenever
 * anything ends an upload.
 */
public final class UploadManager {
    /**
     * Compared with Util.getMillis, so a stall is measured in real milliseconds rather than ticks:
     * 60,000 is one minute without an accepted chunk.
     */
    private static final long TIMEOUT_MS = 60_000;

    /**
     * A plain HashMap, read and changed by the request handlers, tick, logout and cancel.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    private UploadManager() {}

    /**
     * Holds ids instead of live objects (player UUID and name, dimension key, position), so the
     * upload can still finish after the player logs out or the block entity is reloaded.
     */
    private static final class Upload {
        final UUID player;
        final String playerName;
        final ResourceKey<Level> dimension;
        final BlockPos pos;
        final String hash;
        final String title;
        final int lengthTicks;
        /**
         * Sized once to the announced byte count; received is both the fill level and the offset
         * the next chunk must carry.
         */
        final byte[] data;
        int received;
        /**
         * Set at creation and on each accepted chunk; tick times out uploads by it.
         */
        long lastActivity = Util.getMillis();

        Upload(ServerPlayer player, BlockPos pos, String hash, String title, int lengthTicks, int size) {
            this.player = player.getUUID();
            this.playerName = player.getGameProfile().getName();
            this.dimension = player.level().dimension();
            this.pos = pos;
            this.hash = hash;
            this.title = title;
            this.lengthTicks = lengthTicks;
            this.data = new byte[size];
        }
    }

    public static void onStart(ServerPlayer player, ModPayloads.UploadStart msg) {
        // A null reason releases any earlier upload's lock without sending the player an error.
        cancel(player.getUUID(), null); // a restart replaces anything in flight
        if (!(player.containerMenu instanceof EngraverMenu menu) || !menu.stillValid(player)) {
            error(player, Component.translatable("gui.engraver.error.not_open"));
            return;
        }
        // Uses the position from the server-side menu, not one sent by the client.
        EngraverBlockEntity engraver = engraverAt(player.serverLevel(), menu.pos());
        if (engraver == null) {
            error(player, Component.translatable("gui.engraver.error.not_open"));
            return;
        }
        if (!engraver.hasEngravableDisc()) {
            error(player, Component.translatable("gui.engraver.error.no_disc"));
            return;
        }
        if (!AudioInfo.isValidHash(msg.hash())) {
            error(player, Component.translatable("gui.engraver.error.transfer"));
            return;
        }
        int max = Config.maxUploadBytes();
        // Zero or negative sizes are rejected, which also keeps new byte[size] from throwing. If
        // max were 16777216, a size of 16777217 fails and the message shows 16, the byte limit
        // divided by 1048576.
        if (msg.size() <= 0 || msg.size() > max) {
            error(player, Component.translatable("gui.engraver.error.too_big", max / (1024 * 1024)));
            return;
        }
        // Taken only after every check that can fail cheaply, so the early returns above never
        // need to unlock; each exit after this must release it.
        if (!engraver.tryLock(player.getUUID())) {
            error(player, Component.translatable("gui.engraver.error.busy"));
            return;
        }
        // Clamped into 1 to MAX_LENGTH_TICKS: a claimed 0 or negative length becomes 1, and
        // anything longer becomes the maximum.
        int length = Math.max(1, Math.min(AudioInfo.MAX_LENGTH_TICKS, msg.lengthTicks()));
        Upload upload = new Upload(player, menu.pos(), msg.hash(), AudioInfo.cleanTitle(msg.title()),
                length, msg.size());
        if (AudioStore.has(player.server, msg.hash())) {
            // The content already exists in the store: nothing to transfer, engrave right away.
            finish(player.server, upload);
            return;
        }
        UPLOADS.put(player.getUUID(), upload);
        PacketDistributor.sendToPlayer(player, new ModPayloads.EngraveStatus(ModPayloads.STATUS_SEND_DATA, Component.empty()));
    }

    public static void onChunk(ServerPlayer player, ModPayloads.UploadChunk msg) {
        Upload upload = UPLOADS.get(player.getUUID());
        if (upload == null) return; // late packet after an abort/timeout — ignore
        byte[] chunk = msg.data();
        // Chunks must arrive in order and fit the announced size; anything else aborts the upload.
        if (!upload.hash.equals(msg.hash()) || msg.offset() != upload.received || chunk.length == 0
                || upload.received + chunk.length > upload.data.length) {
            cancel(player.getUUID(), Component.translatable("gui.engraver.error.transfer"));
            return;
        }
        // With a 10-byte upload and received at 4, a 6-byte chunk at offset 4 fits and fills it; a
        // 7-byte chunk was rejected above.
        System.arraycopy(chunk, 0, upload.data, upload.received, chunk.length);
        upload.received += chunk.length;
        upload.lastActivity = Util.getMillis();
        if (upload.received < upload.data.length) return;

        // Removed before the async work, so late chunks are ignored and tick cannot time it out
        // while hashing; the engraver stays locked until the IO result comes back.
        UPLOADS.remove(player.getUUID());
        // All bytes are here: verify and store off-thread, then continue on the server thread.
        MinecraftServer server = player.server;
        Util.ioPool().execute(() -> {
            Component failure = null;
            try {
                // A mismatch means the bytes differ from the announced hash, so nothing is stored
                // under a name its content does not match.
                if (!AudioInfo.sha256(upload.data).equals(upload.hash)) {
                    failure = Component.translatable("gui.engraver.error.transfer");
                } else {
                    AudioStore.save(server, upload.hash, upload.data);
                }
            } catch (Exception e) {
                Engraver.LOG.error("Could not save engraved audio {}", upload.hash, e);
                failure = Component.translatable("gui.engraver.error.save");
            }
            Component result = failure;
            // World and player access go back onto the server thread.
            server.execute(() -> {
                if (result != null) {
                    // The lock is released even if the player has gone offline; the error only
                    // reaches a player still online.
                    unlock(server, upload);
                    ServerPlayer p = server.getPlayerList().getPlayer(upload.player);
                    if (p != null) error(p, result);
                } else {
                    finish(server, upload);
                }
            });
        });
    }

    /** Burn the uploaded audio onto the disc and release the lock. */
    private static void finish(MinecraftServer server, Upload upload) {
        ServerPlayer player = server.getPlayerList().getPlayer(upload.player);
        ServerLevel level = server.getLevel(upload.dimension);
        EngraverBlockEntity engraver = level == null ? null : engraverAt(level, upload.pos);
        // Unlocked before the disc check, so every outcome frees the block.
        unlock(server, upload);
        if (engraver == null || !engraver.hasEngravableDisc()) {
            // The engraver or its disc is gone: the audio stays in the store, the player is told.
            if (player != null) error(player, Component.translatable("gui.engraver.error.disc_gone"));
            return;
        }
        // Engraving happens even if the uploader has logged out, using the stored name.
        engraver.engrave(new AudioInfo(upload.hash, upload.title, upload.playerName, upload.lengthTicks));
        Engraver.LOG.info("{} engraved \"{}\" ({})", upload.playerName, upload.title, upload.hash);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new ModPayloads.EngraveStatus(ModPayloads.STATUS_DONE,
                    Component.translatable("gui.engraver.status.done", upload.title)));
        }
    }

    public static void tick(MinecraftServer server) {
        long now = Util.getMillis();
        Iterator<Upload> it = UPLOADS.values().iterator();
        while (it.hasNext()) {
            Upload upload = it.next();
            // With lastActivity at 1000 and now at 61001 the gap is 60001, which times out; a gap
            // of exactly 60000 does not.
            if (now - upload.lastActivity > TIMEOUT_MS) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over the map.
                it.remove();
                unlock(server, upload);
                ServerPlayer player = server.getPlayerList().getPlayer(upload.player);
                if (player != null) error(player, Component.translatable("gui.engraver.error.timeout"));
            }
        }
    }

    /** Logout mid-transfer: partial payload discarded, block freed for the next player. */
    public static void onLogout(ServerPlayer player) {
        cancel(player.getUUID(), null);
    }

    public static void clear() {
        // Drops entries without releasing engraver locks.
        UPLOADS.clear();
    }

    private static void cancel(UUID player, @Nullable Component reason) {
        Upload upload = UPLOADS.remove(player);
        if (upload == null) return;
        // Callers pass only a UUID, so the server comes from the lifecycle hooks; with no server
        // running, the entry is just dropped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        unlock(server, upload);
        ServerPlayer p = server.getPlayerList().getPlayer(player);
        if (p != null && reason != null) error(p, reason);
    }

    private static void unlock(MinecraftServer server, Upload upload) {
        ServerLevel level = server.getLevel(upload.dimension);
        EngraverBlockEntity engraver = level == null ? null : engraverAt(level, upload.pos);
        // Skipped quietly when the dimension, chunk or engraver is gone; releases the lock held
        // under the uploader's UUID.
        if (engraver != null) engraver.unlock(upload.player);
    }

    @Nullable
    private static EngraverBlockEntity engraverAt(ServerLevel level, BlockPos pos) {
        // The loaded check comes first, so getBlockEntity is only called for positions in loaded
        // chunks.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof EngraverBlockEntity e ? e : null;
    }

    private static void error(ServerPlayer player, Component message) {
        PacketDistributor.sendToPlayer(player, new ModPayloads.EngraveStatus(ModPayloads.STATUS_ERROR, message));
    }
}
