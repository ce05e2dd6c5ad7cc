package com.valnebex.engraver.server;

import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.network.ModPayloads;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Streams audio files to players that asked for them, limited to a fixed number of bytes per
 * player each tick. A player's files are sent one after another, in request order.
 */
public final class DownloadManager {
    /** Byte budget per player per tick. */
    private static final int BYTES_PER_TICK = 512 * 1024;
    /** At most this many files queued per player at once — keeps a client from queuing without bound. */
    private static final int MAX_QUEUED = 32;

    private static final Map<UUID, ArrayDeque<Job>> QUEUES = new HashMap<>();

    private DownloadManager() {}

    private static final class Job {
        final String hash;
        /** Null until the read lands; the job holds its place in the queue meanwhile. */
        byte[] data;
        int offset;

        Job(String hash) {
            this.hash = hash;
        }
    }

    /**
     * The file is read on the IO pool so large files never stall the tick; its job is queued at
     * once, so pending reads count toward the limit and the duplicate check, and the read fills it
     * in on the tick thread, which then drains the queue under the budget.
     */
    public static void onRequest(ServerPlayer player, ModPayloads.AudioRequest msg) {
        String hash = msg.hash();
        UUID id = player.getUUID();
        if (!AudioInfo.isValidHash(hash)) return; // ignore malformed hashes
        ArrayDeque<Job> queue = QUEUES.computeIfAbsent(id, k -> new ArrayDeque<>());
        if (queue.size() >= MAX_QUEUED || queue.stream().anyMatch(j -> j.hash.equals(hash))) return;
        Job job = new Job(hash);
        queue.add(job);
        MinecraftServer server = player.server;
        Util.ioPool().execute(() -> {
            byte[] data;
            try {
                data = AudioStore.read(server, hash);
            } catch (Exception e) {
                Engraver.LOG.error("Could not read engraved audio {}", hash, e);
                data = null;
            }
            byte[] result = data;
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p == null) return;
                if (result == null) {
                    // Missing or unreadable file: answer with an empty chunk of size -1.
                    queue.remove(job);
                    PacketDistributor.sendToPlayer(p,
                            new ModPayloads.AudioChunk(hash, -1, 0, new byte[0]));
                } else {
                    job.data = result;
                }
            });
        });
    }

    public static void tick(MinecraftServer server) {
        QUEUES.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ArrayDeque<Job> queue = entry.getValue();
            if (player == null) return true;
            int budget = BYTES_PER_TICK;
            while (budget > 0 && !queue.isEmpty()) {
                Job job = queue.peek();
                if (job.data == null) break; // still being read
                int len = Math.min(ModPayloads.DOWNLOAD_CHUNK, job.data.length - job.offset);
                byte[] chunk = Arrays.copyOfRange(job.data, job.offset, job.offset + len);
                PacketDistributor.sendToPlayer(player,
                        new ModPayloads.AudioChunk(job.hash, job.data.length, job.offset, chunk));
                job.offset += len;
                budget -= len;
                if (job.offset >= job.data.length) queue.poll();
            }
            return queue.isEmpty();
        });
    }

    public static void onLogout(ServerPlayer player) {
        QUEUES.remove(player.getUUID());
    }

    public static void clear() {
        QUEUES.clear();
    }
}
