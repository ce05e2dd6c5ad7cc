/*
 * Tests the client's download of songs it lacks from a server started by TestClient. store puts
 * bytes in the server's AudioStore under a hash, get asks ClientAudioCache for that hash on the
 * client, and failure waits up to ten seconds for the download future to fail and returns its
 * cause's message. The tests cover a chunked download that ends in a cache file, repeated requests
 * that are sent once, missing and corrupt songs, a timeout forced by moving Util.timeSource
 * forward, and pruning of the cache by age.
 */
package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.network.ModPayloads;
import com.valnebex.engraver.server.AudioStore;
import com.valnebex.engraver.server.DownloadManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** Job 8: songs a client lacks come from the server in chunks, are checked, and kept in a bounded cache. */
class DownloadTest {
    /**
     * Unseeded, so the content changes from run to run. Each test derives its hash from these
     * bytes.
     */
    static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random().nextBytes(b);
        return b;
    }

    /**
     * The IOException is rethrown unchecked, so a failed save fails the test from inside the
     * server task.
     */
    static void store(String hash, byte[] data) {
        server(() -> {
            try {
                AudioStore.save(TestClient.server(), hash, data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        });
    }

    static CompletableFuture<byte[]> get(String hash) {
        return client(() -> ClientAudioCache.get(hash));
    }

    static String failure(CompletableFuture<byte[]> download) {
        // The future reports its failure as an ExecutionException, and the message the client set
        // sits on its cause.
        return assertThrows(ExecutionException.class, () -> download.get(10, TimeUnit.SECONDS)).getCause().getMessage();
    }

    @Test
    void aMissingSongIsDownloadedInChunksCheckedAndCached() {
        TestClient.minecraft();
        byte[] data = random(600_000); // three chunks, over two ticks' budget
        String hash = AudioInfo.sha256(data);
        store(hash, data);
        assertArrayEquals(data, get(hash).orTimeout(10, TimeUnit.SECONDS).join());
        // The cache file is named after the hash plus ".dat" and can appear after the future
        // completes, which is why the test waits for it.
        await(() -> Files.isRegularFile(ClientAudioCache.dir().resolve(hash + ".dat")), "the cache file");
    }

    @Test
    void requestsRepeatedBeforeTheFileIsReadSendItOnce() {
        Minecraft mc = TestClient.minecraft();
        byte[] data = random(1000);
        String hash = AudioInfo.sha256(data);
        store(hash, data);
        AtomicInteger chunks = new AtomicInteger();
        server(() -> {
            ServerPlayer player = TestClient.serverPlayer();
            // Counts the chunks on their way to the client, which receives them as before.
            player.connection.attach(packet -> {
                if (packet instanceof ClientboundCustomPayloadPacket p && p.payload() instanceof ModPayloads.AudioChunk c
                        && c.hash().equals(hash)) chunks.incrementAndGet();
                Connection.deliver(packet, mc, mc.getConnection());
            });
            // Three requests arrive in one server task, before the file has been read. A 1000-byte
            // song fits in one chunk, so any count above 1 means a duplicate send.
            for (int i = 0; i < 3; i++) DownloadManager.onRequest(player, new ModPayloads.AudioRequest(hash));
            return null;
        });
        await(() -> chunks.get() > 0, "the file");
        // The extra wait lets any duplicate chunks arrive before the count is checked.
        JukeboxPlaybackTest.sleep(500);
        assertEquals(1, chunks.get());
    }

    @Test
    void aSongTheServerLacksOrThatArrivesCorruptFails() {
        TestClient.minecraft();
        // These bytes were never stored, so the server has nothing under their hash.
        assertEquals("The server doesn't have this song", failure(get(AudioInfo.sha256(random(10)))));
        String hash = AudioInfo.sha256(random(10));
        // Different random bytes are stored under the first hash, so the received data fails the
        // hash check.
        store(hash, random(10));
        assertEquals("download corrupted", failure(get(hash)));
    }

    @Test
    void aStalledDownloadTimesOut() {
        TestClient.minecraft();
        byte[] data = random(1000);
        String hash = AudioInfo.sha256(data);
        store(hash, data);
        CountDownLatch stalled = new CountDownLatch(1);
        // Blocking the server's executor on the latch keeps the request from ever being answered.
        // The finally block releases it, along with the clock.
        TestClient.server().execute(() -> {
            try {
                stalled.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            CompletableFuture<byte[]> download = get(hash);
            await(() -> ClientAudioCache.isDownloading(hash), "the request");
            // Moving the clock 31 seconds ahead makes the pending request look old enough to time
            // out, without waiting for it in real time.
            Util.timeSource = () -> System.nanoTime() + 31_000_000_000L;
            assertEquals("download timed out", failure(download));
        } finally {
            Util.timeSource = System::nanoTime;
            stalled.countDown();
        }
    }

    @Test
    void pruneKeepsTheCacheUnderTheLimitOldestFirst() {
        TestClient.minecraft();
        // Three 7 MiB files make 21 MiB, which is over a 16 MB limit. Dropping only the oldest
        // leaves 14 MiB, which is under it.
        TestClient.withConfig(ModConfig.Type.CLIENT, "cacheLimitMegabytes = 16\n", () -> {
            try {
                prune();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static void prune() throws IOException {
        // Emptying the directory first keeps files from earlier tests from counting toward the
        // limit.
        Files.createDirectories(ClientAudioCache.dir());
        try (var files = Files.list(ClientAudioCache.dir())) {
            for (Path p : files.toList()) Files.delete(p);
        }
        for (int i = 0; i < 3; i++) {
            Path file = ClientAudioCache.dir().resolve(i + ".dat");
            try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "rw")) {
                f.setLength(7 << 20);
            }
            // The timestamps rise with i, so 0.dat is the oldest.
            Files.setLastModifiedTime(file, FileTime.fromMillis(1_000_000L * (i + 1)));
        }
        ClientAudioCache.prune();
        // Pruning may finish after the call returns, so the test waits for the file to go.
        await(() -> !Files.exists(ClientAudioCache.dir().resolve("0.dat")), "the oldest file to go");
        assertTrue(Files.exists(ClientAudioCache.dir().resolve("1.dat")) && Files.exists(ClientAudioCache.dir().resolve("2.dat")));
    }
}
