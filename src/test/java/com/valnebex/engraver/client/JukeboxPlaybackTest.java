/*
 * Tests how the client plays an engraved disc placed in a vanilla jukebox. jukebox stores a
 * ten-second WAV on the server and then sets the disc, and sound looks up the client's jukebox
 * sound at a block. The tests check streaming from the block centre with a now-playing message,
 * stopping when the disc is removed, joining a running song without that message and dropping it
 * when the chunk unloads, and wrapping a looping stream at the song's stated length.
 */
package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.audio.decode.DecodersTest;
import com.valnebex.engraver.client.audio.ClientAudioCache;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.client.audio.EngravedSoundInstance;
import com.valnebex.engraver.server.AudioStore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.Test;

/** Job 7, client half: an engraved disc in a jukebox plays its own audio from the block. */
class JukeboxPlaybackTest {
    /** Ten seconds of an 8 kHz 8-bit sawtooth. */
    static final byte[] WAV = DecodersTest.wav(1, 8, saw(80000));
    static final AudioInfo SONG = new AudioInfo(AudioInfo.sha256(WAV), "Saw", "alice", 200);

    /**
     * i * 4 cast to byte wraps every 64 samples, which repeats the ramp through the buffer.
     */
    static byte[] saw(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 4);
        return b;
    }

    static void jukebox(BlockPos pos, ItemStack disc) {
        server(() -> {
            try {
                // The audio is saved before the disc goes in, so the client can fetch the hash
                // once playback begins.
                AudioStore.save(TestClient.server(), SONG.hash(), WAV);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            serverPlayer().level().setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
            ((JukeboxBlockEntity) serverPlayer().level().getBlockEntity(pos)).setTheItem(disc);
            return null;
        });
    }

    static EngravedSoundInstance sound(BlockPos pos) {
        // Returns null when no jukebox sound is playing at pos, which the tests use to check that
        // playback has stopped.
        return client(() -> ClientAudioManager.soundAt(ClientAudioManager.Kind.JUKEBOX, pos));
    }

    static void teleport(double x) {
        server(() -> {
            serverPlayer().teleportTo(serverPlayer().serverLevel(), x, 0, 0, 0, 0);
            return null;
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void playsFromTheBlockShowsNowPlayingAndStopsWhenTheDiscIsOut() {
        Minecraft mc = TestClient.minecraft();
        BlockPos pos = new BlockPos(-3, 0, -3);
        jukebox(pos, ModContent.engravedDisc(SONG));
        // Waiting for streamed bytes, and not just for a sound, confirms that the audio has been
        // fetched and decoded.
        await(() -> sound(pos) != null && sound(pos).bytesStreamed() > 0, "the song to stream");
        assertEquals(SONG, sound(pos).audio());
        // The sound is placed at the centre of the block, 0.5 past its corner.
        assertEquals(pos.getX() + 0.5, sound(pos).getX());
        assertEquals("Now Playing: Saw", client(() -> mc.gui.overlayMessage.getString()));

        server(() -> {
            ((JukeboxBlockEntity) serverPlayer().level().getBlockEntity(pos)).setTheItem(ItemStack.EMPTY);
            return null;
        });
        await(() -> sound(pos) == null, "the song to stop");
    }

    @Test
    void aPlayerArrivingMidSongJoinsItAndLeavingUnloadsIt() {
        TestClient.minecraft();
        BlockPos far = new BlockPos(400, 0, 0);
        jukebox(far, ModContent.engravedDisc(SONG));
        client(() -> {
            // Clearing the overlay ensures the later null check sees only messages sent after the
            // player arrives.
            TestClient.minecraft().gui.overlayMessage = null;
            return null;
        });
        sleep(2500); // more than the 40 ticks in which a song counts as fresh
        // The player starts near x 0, far from the jukebox at x 400, so the song is already
        // running when the player gets there.
        teleport(400.5);
        await(() -> sound(far) != null && sound(far).bytesStreamed() > 0, "joining the running song");
        assertEquals(null, client(() -> TestClient.minecraft().gui.overlayMessage), "no now-playing for a running song");
        // Returning to x 0.5 unloads the jukebox's chunk on the client, which must end the sound.
        teleport(0.5);
        await(() -> sound(far) == null, "the song to stop with its chunk");
    }

    @Test
    void aLoopingSongRestartsAtItsOwnLengthWithinARead() throws IOException {
        TestClient.minecraft();
        ByteBuffer ramp = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        // Frame i holds the value i, so any sample in the output shows which frame it came from.
        for (int i = 0; i < 8000; i++) ramp.putShort((short) i);
        byte[] wav = DecodersTest.wav(1, 16, ramp.array());
        AudioInfo song = new AudioInfo(AudioInfo.sha256(wav), "Ramp", "", 15); // 6000 of its 8000 frames
        // Putting the WAV straight into the client cache avoids any download.
        ClientAudioCache.put(song.hash(), wav);
        ByteBuffer out = new EngravedSoundInstance(song, new BlockPos(0, 0, 0), 0, 0, true, 1, 16)
                .getStream(null, null, false).join().read(20000);
        int restart = 1;
        while (out.getShort(2 * restart) > out.getShort(2 * restart - 2)) restart++;
        // If the stream begins at frame s, the drop comes at index 6000 - s. For example, starting
        // at 0 it comes at 6000, so s plus restart must equal 6000.
        assertEquals(6000, out.getShort(0) + restart, "the loop starts again after 6000 frames");
    }
}
