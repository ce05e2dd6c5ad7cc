package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.screen.EngraverScreen;
import com.valnebex.engraver.network.ModPayloads;
import com.valnebex.engraver.server.AudioStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3 through the network: engraving a disc, and each error the player is told about. */
class UploadTest {
    static final BlockPos POS = new BlockPos(2, 0, 1);
    static final byte[] FLAC = bytes("flac16.flac");
    @TempDir
    Path dir;

    static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(Path.of(System.getProperty("engraver.testaudio", "testaudio"), name));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static EngraverBlockEntity engraver() {
        return server(() -> (EngraverBlockEntity) serverPlayer().level().getBlockEntity(POS));
    }

    /** An engraver with a blank disc, its screen open, and no upload in flight. */
    @BeforeEach
    void openEngraver() {
        TestClient.minecraft();
        server(() -> {
            serverPlayer().level().setBlockAndUpdate(POS, ModContent.ENGRAVER.get().defaultBlockState());
            EngraverBlockEntity engraver = (EngraverBlockEntity) serverPlayer().level().getBlockEntity(POS);
            engraver.inventory().setItem(0, new ItemStack(ModContent.BLANK_DISC.get()));
            return serverPlayer().openMenu(engraver, POS);
        });
        await(() -> TestClient.minecraft().screen instanceof EngraverScreen, "the engraver screen");
        client(() -> {
            UploadClient.reset();
            return null;
        });
    }

    String engrave(Path file) {
        client(() -> {
            UploadClient.start(file, " My\u0007 Song ");
            return null;
        });
        await(() -> !UploadClient.busy(), "the upload to end");
        return client(() -> UploadClient.state() + ": " + UploadClient.status().getString());
    }

    Path file(String name, byte[] data) throws IOException {
        return Files.write(dir.resolve(name), data);
    }

    @Test
    void engravesTheDiscStoresTheFileOnceAndSeedsTheCache() throws IOException {
        String hash = AudioInfo.sha256(FLAC);
        assertEquals("DONE: Engraved \"My Song\".", engrave(file("song.flac", FLAC)));
        assertEquals(new AudioInfo(hash, "My Song", "Dev", 60), server(() -> engraver().disc().get(ModContent.AUDIO.get())));
        assertTrue(Files.isRegularFile(AudioStore.dir(TestClient.server()).resolve(hash + ".dat")));
        await(() -> Files.isRegularFile(ClientAudioCache.dir().resolve(hash + ".dat")), "the uploader's cache");

        // The world holds the file now: a second disc is engraved without sending it again.
        openEngraver();
        List<UploadClient.State> seen = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> seen.add(UploadClient.state()));
        assertEquals("DONE: Engraved \"My Song\".", engrave(file("copy.flac", FLAC)));
        assertFalse(seen.contains(UploadClient.State.SENDING));
    }

    @Test
    void refusesWhatCannotBeEngraved() throws IOException {
        assertEquals("FAILED: That file does not exist.", engrave(dir.resolve("missing.mp3")));
        assertEquals("FAILED: Unsupported audio format (use MP3, OGG, WAV or FLAC)", engrave(file("a.txt", new byte[100])));
        byte[] emptyWav = Arrays.copyOf(bytes("stereo16.wav"), 44);
        emptyWav[40] = emptyWav[41] = emptyWav[42] = emptyWav[43] = 0;
        assertEquals("FAILED: The file contains no audio", engrave(file("empty.wav", emptyWav)));
        byte[] long3h = FLAC.clone(); // STREAMINFO's sample count says three hours
        long samples = 44100L * 3 * 3600;
        long3h[21] = (byte) ((long3h[21] & 0xF0) | (samples >> 32));
        for (int i = 0; i < 4; i++) long3h[22 + i] = (byte) (samples >> (24 - 8 * i));
        assertEquals("FAILED: The song is too long (limit 2 hours).", engrave(file("long.flac", long3h)));

        Path big = file("big.wav", new byte[2 << 20]);
        TestClient.withConfig(ModConfig.Type.SERVER, "maxUploadMegabytes = 1\n",
                () -> assertEquals("FAILED: The file is too big (limit 1 MB).", engrave(big)));

        UUID other = UUID.randomUUID();
        server(() -> engraver().tryLock(other));
        assertEquals("FAILED: Another player is using this engraver.", engrave(file("song.flac", FLAC)));
        server(() -> {
            engraver().unlock(other);
            engraver().inventory().setItem(0, ItemStack.EMPTY);
            return null;
        });
        assertEquals("FAILED: There is no disc in the engraver.", engrave(file("song.flac", FLAC)));
    }

    /** Sends the upload's packets by hand, as a misbehaving client would, and returns what the player is told. */
    String sendByHand(String hash, ModPayloads.UploadChunk... chunks) {
        client(() -> {
            PacketDistributor.sendToServer(new ModPayloads.UploadStart(hash, FLAC.length, "t", 60));
            for (ModPayloads.UploadChunk chunk : chunks) PacketDistributor.sendToServer(chunk);
            return null;
        });
        server(() -> null); // the server has handled them
        return failure();
    }

    String failure() {
        await(() -> UploadClient.state() == UploadClient.State.FAILED, "the server's error");
        return client(() -> UploadClient.status().getString());
    }

    @Test
    void corruptOrStalledTransfersFail() {
        String hash = AudioInfo.sha256(FLAC);
        assertEquals("The transfer failed; please try again.",
                sendByHand(hash, new ModPayloads.UploadChunk(hash, 5, new byte[10])));
        openEngraver();
        String wrong = AudioInfo.sha256(new byte[1]);
        byte[] first = Arrays.copyOf(FLAC, 30000);
        List<ModPayloads.UploadChunk> all = new ArrayList<>();
        for (int at = 0; at < FLAC.length; at += 30000) {
            all.add(new ModPayloads.UploadChunk(wrong, at, Arrays.copyOfRange(FLAC, at, Math.min(FLAC.length, at + 30000))));
        }
        assertEquals("The transfer failed; please try again.", sendByHand(wrong, all.toArray(ModPayloads.UploadChunk[]::new)));
        openEngraver();
        client(() -> {
            PacketDistributor.sendToServer(new ModPayloads.UploadStart(hash, FLAC.length, "t", 60));
            PacketDistributor.sendToServer(new ModPayloads.UploadChunk(hash, 0, first));
            return null;
        });
        server(() -> null);
        try {
            Util.timeSource = () -> System.nanoTime() + 61_000_000_000L;
            assertEquals("The upload stalled and was cancelled.", failure());
        } finally {
            Util.timeSource = System::nanoTime;
        }
    }
}
