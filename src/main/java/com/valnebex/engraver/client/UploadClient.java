package com.valnebex.engraver.client;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.audio.decode.Decoders;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.network.ModPayloads;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player's upload state. A single machine shared by the GUI (which shows
 * {@link #status()}) and the network handlers (which drive it forward). There is
 * at most one upload in flight.
 */
public final class UploadClient {

    /**
     * Only PREPARING, WAITING, SENDING and FINISHING count as busy. DONE and FAILED keep their
     * status until acknowledge() or a new start().
     */
    public enum State { IDLE, PREPARING, WAITING, SENDING, FINISHING, DONE, FAILED }

    /** Chunks sent per tick once the server asks. */
    private static final int CHUNKS_PER_TICK = 8;

    private static State state = State.IDLE;
    private static Component status = Component.empty();

    private static byte[] data;
    private static String hash;
    private static int sent;

    private UploadClient() {}

    public static State state() { return state; }
    public static Component status() { return status; }
    public static boolean busy() {
        return state == State.PREPARING || state == State.WAITING
                || state == State.SENDING || state == State.FINISHING;
    }

    /** 0..1 while {@link State#SENDING}, so the GUI can draw real numbers. */
    public static float progress() {
        // This is the fraction of bytes handed to the network so far: 240,000 of 1,000,000 sent
        // gives 0.24.
        if (state == State.SENDING && data != null) return (float) sent / data.length;
        return state == State.FINISHING || state == State.DONE ? 1f : 0f;
    }

    /** Read, size-check, probe, and hash on the worker pool; then ask the server. */
    public static void start(Path file, String title) {
        // A second start while one is in flight is ignored. From DONE or FAILED an upload may
        // start again directly.
        if (busy()) return;
        state = State.PREPARING;
        status = Component.translatable("gui.engraver.status.reading");

        int maxBytes = Config.maxUploadBytes();
        // prepare runs on the background executor and the continuation runs on the client thread,
        // with Minecraft as its executor, so the fields below are written there.
        CompletableFuture.supplyAsync(() -> prepare(file, maxBytes), Util.backgroundExecutor())
            .whenCompleteAsync((prepared, error) -> {
                if (state != State.PREPARING) return; // cancelled or replaced while we worked
                if (error != null) {
                    // A vanished file gets its own translated message; every other rejection
                    // passes its own message through.
                    Throwable cause = error instanceof CompletionException
                            && error.getCause() != null ? error.getCause() : error;
                    fail(cause instanceof NoSuchFileException
                            ? Component.translatable("gui.engraver.error.no_file")
                            : Component.literal(String.valueOf(cause.getMessage())));
                    return;
                }
                data = prepared.data;
                hash = prepared.hash;
                sent = 0;
                state = State.WAITING;
                status = Component.translatable("gui.engraver.status.waiting");
                PacketDistributor.sendToServer(
                    new ModPayloads.UploadStart(hash, data.length, title, prepared.lengthTicks));
            }, Minecraft.getInstance());
    }

    private record Prepared(byte[] data, String hash, int lengthTicks, String format) {}

    /** Runs off the client thread. Throws with a message for the player on any rejection. */
    private static Prepared prepare(Path file, int maxBytes) {
        try {
            long size = Files.size(file);
            // The limit is shown in whole MiB, rounded down, so 15,728,640 bytes reads as 15.
            if (size > maxBytes)
                throw new IOException(Component.translatable("gui.engraver.error.too_big", maxBytes / (1024 * 1024)).getString());

            byte[] bytes = Files.readAllBytes(file);
            Decoders.Probe probe = Decoders.probe(bytes);
            // At 20 ticks per second, rounded up, 3.01 seconds becomes 61 ticks. The 144,000-tick
            // cap is two hours.
            long ticks = (long) Math.ceil(probe.seconds() * 20.0);
            if (ticks > AudioInfo.MAX_LENGTH_TICKS)
                throw new IOException(Component.translatable("gui.engraver.error.too_long").getString());

            // A probe of zero seconds still reports one tick. The cast is exact because ticks is
            // at most 144,000 here.
            return new Prepared(bytes, AudioInfo.sha256(bytes), (int) Math.max(1, ticks), probe.format().label);
        } catch (IOException e) {
            // This is wrapped so the supplyAsync future fails with it. start() unwraps it again to
            // pick the player's message.
            throw new CompletionException(e);
        }
    }

    // ---- status callbacks from the server ------------------------------------

    public static void onStatus(ModPayloads.EngraveStatus msg) {
        switch (msg.code()) {
            case ModPayloads.STATUS_SEND_DATA -> {
                // The go-ahead only counts while WAITING with data held. A late or duplicate code
                // 0 is ignored.
                if (state != State.WAITING || data == null) return;
                state = State.SENDING;
                status = Component.translatable("gui.engraver.status.sending");
            }
            // Code 1 is success and is taken in any state. Every code other than 0 and 1 fails
            // with the server's message.
            case ModPayloads.STATUS_DONE -> {
                // Seed the cache with the bytes we just uploaded, so the new disc can play
                // without downloading them back from the server.
                if (data != null && hash != null) ClientAudioCache.put(hash, data);
                // hash stays set until reset().
                data = null;
                state = State.DONE;
                status = msg.message();
            }
            default -> fail(msg.message());
        }
    }

    // ---- per-tick chunk pump -------------------------------------------------

    /**
     * Send a limited number of chunks on each client tick instead of the whole file
     * at once.
     */
    public static void tick() {
        if (state != State.SENDING || data == null) return;
        // A lost connection mid-send drops the upload entirely instead of failing it.
        if (Minecraft.getInstance().getConnection() == null) { reset(); return; }

        for (int i = 0; i < CHUNKS_PER_TICK && sent < data.length; i++) {
            // Chunks are at most 30,000 bytes, so at most 240,000 go per tick. A 1,000,000-byte
            // file goes as 34 chunks over 5 ticks, and the last chunk is 10,000 bytes.
            int len = Math.min(ModPayloads.UPLOAD_CHUNK, data.length - sent);
            PacketDistributor.sendToServer(new ModPayloads.UploadChunk(hash, sent,
                Arrays.copyOfRange(data, sent, sent + len)));
            sent += len;
        }
        // After the last chunk the client waits in FINISHING for the server's code 1 or an error.
        if (sent >= data.length) {
            state = State.FINISHING;
            status = Component.translatable("gui.engraver.status.engraving");
        }
    }

    // ---- resets --------------------------------------------------------------

    private static void fail(Component message) {
        state = State.FAILED;
        status = message;
        // hash and sent are left as they were. tick() stops sending because the state is no longer
        // SENDING.
        data = null;
    }

    public static void acknowledge() {
        // This only clears a finished or failed upload. An upload in flight is left alone.
        if (!busy()) { state = State.IDLE; status = Component.empty(); }
    }

    public static void reset() {
        state = State.IDLE;
        status = Component.empty();
        data = null;
        hash = null;
        sent = 0;
    }
}
