package com.valnebex.engraver.client.audio;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.Engraver;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.network.ModPayloads;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side audio store: a soft-referenced memory map in front of an on-disk
 * cache, and the requester for anything missing.
 *
 * <p>Cache files are named by hash and written through a temporary file. Every
 * load is hash-verified before it is trusted.
 */
public final class ClientAudioCache {

    /** No chunk arriving for a request this long means the download is dead. */
    private static final long DOWNLOAD_TIMEOUT_MS = 30_000;

    /**
     * This is the largest total, in bytes, accepted from a download's first chunk: 268,435,456 is
     * 256 MiB.
     */
    private static final int MAX_SIZE = 268_435_456;

    private static final Map<String, SoftReference<byte[]>> MEMORY = new ConcurrentHashMap<>();
    private static final Map<String, CompletableFuture<byte[]>> LOADING = new ConcurrentHashMap<>();
    private static final Map<String, Download> DOWNLOADS = new HashMap<>();

    private ClientAudioCache() {}

    public static Path dir() { return FMLPaths.GAMEDIR.get().resolve("engraver_cache"); }

    private static Path file(String hash) { return dir().resolve(hash + ".dat"); }

    /** Load from memory or disk if we can, else ask the server. */
    public static CompletableFuture<byte[]> get(String hash) {
        // The hash becomes a file name in file(), so anything failing isValidHash is refused
        // before any path is built.
        if (!AudioInfo.isValidHash(hash)) return CompletableFuture.failedFuture(new IOException("bad song id"));
        var ref = MEMORY.get(hash);
        // A soft reference may have been cleared by the collector. A cleared one falls through to
        // disk.
        byte[] hit = ref == null ? null : ref.get();
        if (hit != null) return CompletableFuture.completedFuture(hit);

        // coalesce concurrent requests for one id; the entry is dropped once its future completes
        return LOADING.computeIfAbsent(hash, h -> {
            var future = new CompletableFuture<byte[]>();
            // The two-argument remove means a completion only drops its own entry, never a newer
            // future for the same hash.
            future.whenComplete((r, e) -> LOADING.remove(h, future));
            Util.ioPool().execute(() -> {
                Path p = file(h);
                try {
                    if (Files.isRegularFile(p)) {
                        byte[] data = Files.readAllBytes(p);
                        // A file whose content no longer hashes to its name is deleted and fetched
                        // again from the server.
                        if (AudioInfo.sha256(data).equals(h)) {
                            // Touching the time marks the file as recently used, and prune()
                            // deletes by oldest modification time.
                            Files.setLastModifiedTime(p, FileTime.fromMillis(System.currentTimeMillis()));
                            MEMORY.put(h, new SoftReference<>(data));
                            future.complete(data);
                            return;
                        }
                        Files.deleteIfExists(p);
                    }
                } catch (IOException e) {
                    // A read failure is not fatal. The song is requested from the server instead.
                    Engraver.LOG.warn("Could not read cached song {}", h, e);
                }
                // requestDownload runs on the client thread, where it reads and writes DOWNLOADS.
                Minecraft.getInstance().execute(() -> requestDownload(h, future));
            });
            return future;
        });
    }

    private static void requestDownload(String hash, CompletableFuture<byte[]> future) {
        if (Minecraft.getInstance().getConnection() == null) {
            future.completeExceptionally(new IOException("not connected"));
            return;
        }
        // Only one AudioRequest is sent per hash while its download is pending.
        if (!DOWNLOADS.containsKey(hash)) {
            DOWNLOADS.put(hash, new Download(future));
            PacketDistributor.sendToServer(new ModPayloads.AudioRequest(hash));
        }
    }

    // ---- chunked download ----------------------------------------------------------

    private static final class Download {
        final CompletableFuture<byte[]> future;
        byte[] data;
        int received;
        /**
         * The clock starts at creation, so a server that never answers times out just like a
         * stalled one.
         */
        long lastProgress = Util.getMillis();

        Download(CompletableFuture<byte[]> future) { this.future = future; }
    }

    public static void onChunk(ModPayloads.AudioChunk msg) {
        Download d = DOWNLOADS.get(msg.hash());
        if (d == null) return;

        // A negative total means the server does not have the song.
        if (msg.total() < 0) {
            DOWNLOADS.remove(msg.hash());
            d.future.completeExceptionally(new IOException("The server doesn't have this song"));
            return;
        }
        // The first chunk fixes the buffer size, and every later chunk must repeat the same total.
        if (d.data == null) {
            // The total comes from the wire: a misbehaving server must not be able to
            // make this client allocate an oversized buffer.
            if (msg.total() > MAX_SIZE) {
                DOWNLOADS.remove(msg.hash());
                d.future.completeExceptionally(new IOException("song too large"));
                return;
            }
            d.data = new byte[msg.total()];
        }
        byte[] chunk = msg.data();
        // Chunks must arrive in order with no gap or overlap. For a total of 70,000, offsets 0,
        // 30,000 and 60,000 with lengths 30,000, 30,000 and 10,000 pass. A repeated or skipped
        // chunk aborts the download.
        if (msg.total() != d.data.length || msg.offset() != d.received
                || d.received + chunk.length > d.data.length) {
            DOWNLOADS.remove(msg.hash());
            d.future.completeExceptionally(new IOException("download out of order"));
            return;
        }

        System.arraycopy(chunk, 0, d.data, d.received, chunk.length);
        d.received += chunk.length;
        d.lastProgress = Util.getMillis();

        // A total of 0 completes on its first, empty chunk.
        if (d.received == d.data.length) {
            DOWNLOADS.remove(msg.hash());
            byte[] data = d.data;
            // Hashing runs on the io pool, off the thread that delivered the chunk.
            Util.ioPool().execute(() -> {
                // The server is not trusted to have sent what we asked for.
                if (!AudioInfo.sha256(data).equals(msg.hash())) {
                    d.future.completeExceptionally(new IOException("download corrupted"));
                    return;
                }
                // Memory is filled before the disk write, so a get() arriving now hits without
                // waiting on the file.
                MEMORY.put(msg.hash(), new SoftReference<>(data));
                writeFile(msg.hash(), data);
                d.future.complete(data);
            });
        }
    }

    // ---- storage ---------------------------------------------------------------------

    /** Store something we already hold, e.g. from uploading it ourselves. */
    public static void put(String hash, byte[] data) {
        // These bytes are stored without rehashing. UploadClient passes the hash it computed from
        // these same bytes.
        MEMORY.put(hash, new SoftReference<>(data));
        Util.ioPool().execute(() -> writeFile(hash, data));
    }

    private static void writeFile(String hash, byte[] data) {
        try {
            Path target = file(hash);
            Files.createDirectories(target.getParent());
            // The file is written under a .tmp name and moved into place, so the .dat name never
            // holds a half-written file. prune() does not count .tmp files.
            Path tmp = target.resolveSibling(hash + ".tmp");
            Files.write(tmp, data);
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Engraver.LOG.warn("Could not cache song {}", hash, e);
        }
    }

    public static boolean isDownloading(String hash) { return DOWNLOADS.containsKey(hash); }

    /** 0..1 while a download is in flight (0 until its size is known), -1 when not downloading. */
    public static float progress(String hash) {
        Download d = DOWNLOADS.get(hash);
        return d == null ? -1f : d.data == null ? 0f : (float) d.received / d.data.length;
    }

    /** Time out stalled downloads. */
    public static void tick() {
        long now = Util.getMillis();
        var it = DOWNLOADS.entrySet().iterator();
        while (it.hasNext()) {
            Download d = it.next().getValue();
            // The timeout is measured from the last chunk, not from the request, so a download
            // that keeps receiving chunks within 30 seconds never times out.
            if (now - d.lastProgress > DOWNLOAD_TIMEOUT_MS) {
                it.remove();
                d.future.completeExceptionally(new IOException("download timed out"));
            }
        }
    }

    public static void reset() {
        // disconnect: cancel everything in flight, keep what is on disk
        var pending = new ArrayList<>(DOWNLOADS.values());
        DOWNLOADS.clear();
        pending.forEach(d -> d.future.completeExceptionally(new IOException("disconnected")));
    }

    // ---- bounded on-disk cache -------------------------------------------------------------

    /**
     * Delete the least recently modified <b>.dat</b> files in the cache folder to
     * stay under the configured limit.
     */
    public static void prune() {
        // The limit is read on the calling thread; for example, 512 becomes 536,870,912 bytes.
        long limit = Config.CLIENT.cacheLimitMegabytes.get() * 1024L * 1024L;
        Util.ioPool().execute(() -> {
            if (!Files.isDirectory(dir())) return;
            try (var files = Files.list(dir())) {
                var songs = new ArrayList<>(files.filter(p -> p.toString().endsWith(".dat")).toList());
                // Files are sorted oldest first. Files read back through get() carry a fresh time
                // and go last.
                songs.sort(Comparator.comparingLong(p -> p.toFile().lastModified()));
                long total = songs.stream().mapToLong(p -> p.toFile().length()).sum();
                for (Path p : songs) {
                    // Deletion stops once the total fits. With a 100 MB limit and files of 60, 50
                    // and 40 MB, oldest first, only the 60 MB file goes.
                    if (total <= limit) break;
                    total -= p.toFile().length();
                    Files.deleteIfExists(p);
                }
            } catch (IOException e) {
                Engraver.LOG.warn("Could not tidy the song cache", e);
            }
        });
    }
}
