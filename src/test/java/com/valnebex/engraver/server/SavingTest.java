/*
 * The first test builds an engraver, a broadcasting radio and a jukebox on one server. It records
 * the radio's play start, the jukebox's start tick, the broadcast table and a stored audio file,
 * then closes that server. A second server on the same world folder must bring each value back.
 * Values leave the first server's task through the playStart array and the list that call returns.
 * The second test checks how the audio store treats names that are not valid hashes.
 */
package com.valnebex.engraver.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestServer;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.EngraverBlockEntity;
import com.valnebex.engraver.block.RadioBlockEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: what the mod keeps survives the world being saved and loaded again; the audio store's path rule. */
class SavingTest {
    /**
     * The bytes need not be audio; only their hash and their exact bytes are compared after the
     * reload.
     */
    static final byte[] DATA = "not really a song".getBytes(StandardCharsets.UTF_8);
    static final AudioInfo SONG = new AudioInfo(AudioInfo.sha256(DATA), "Saved Song", "alice", 400);
    static final BlockPos ENGRAVER = new BlockPos(0, 0, 0);
    static final BlockPos RADIO = new BlockPos(3, 0, 0);
    static final BlockPos JUKEBOX = new BlockPos(-3, 0, 0);

    @Test
    void discsRadioStateBroadcastsAndAudioSurviveARestart(@TempDir Path world) throws InterruptedException {
        // Index 0 holds the radio's play start and index 1 the game time when the jukebox got its
        // disc; an array lets the lambda write them.
        long[] playStart = new long[2];
        List<BroadcastRegistry.Transmitter> table;
        try (TestServer t = new TestServer(world)) {
            table = t.call(() -> {
                t.level().setBlockAndUpdate(ENGRAVER, ModContent.ENGRAVER.get().defaultBlockState());
                ((EngraverBlockEntity) t.level().getBlockEntity(ENGRAVER)).engrave(SONG);
                t.level().setBlockAndUpdate(RADIO, ModContent.RADIO.get().defaultBlockState());
                t.level().setBlockAndUpdate(RADIO.above(), ModContent.ANTENNA.get().defaultBlockState());
                RadioBlockEntity radio = (RadioBlockEntity) t.level().getBlockEntity(RADIO);
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                // The reload expects channel 11, so up-10 starts from channel 1; volume down takes
                // 100 to 90.
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP_10);
                radio.handleButton(RadioBlockEntity.BUTTON_VOLUME_DOWN);
                playStart[0] = radio.playStart();
                t.level().setBlockAndUpdate(JUKEBOX, Blocks.JUKEBOX.defaultBlockState());
                ((JukeboxBlockEntity) t.level().getBlockEntity(JUKEBOX)).setTheItem(ModContent.engravedDisc(SONG));
                // Read in the same task as setTheItem, so it is the tick the jukebox's song began.
                playStart[1] = t.level().getGameTime();
                try {
                    AudioStore.save(t.server, SONG.hash(), DATA);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // Read before the save; the radio has a disc and an antenna, and the size check
                // below expects it to be the only transmitter.
                return BroadcastRegistry.get(t.server).transmitters();
            });
            Thread.sleep(500); // both songs play on for 10 ticks before the world is saved
        }
        // Checked only after the first server has closed.
        assertEquals(1, table.size());
        // A second server on the same folder loads what the first saved.
        try (TestServer t = new TestServer(world)) {
            t.run(() -> {
                ItemStack engraved = ((EngraverBlockEntity) t.level().getBlockEntity(ENGRAVER)).disc();
                assertEquals(SONG, engraved.get(ModContent.AUDIO.get()));
                RadioBlockEntity radio = (RadioBlockEntity) t.level().getBlockEntity(RADIO);
                assertEquals(SONG, radio.discAudio());
                assertEquals(11, radio.channel());
                assertEquals(90, radio.volume());
                // playStart is kept as saved rather than reset, so the time since it has grown by
                // at least the 10 ticks that passed before the save.
                assertEquals(playStart[0], radio.playStart());
                assertTrue(t.level().getGameTime() - radio.playStart() >= 10, "the radio's song carries on");
                // The jukebox resumes its song: the start a client is sent is the one it had.
                JukeboxBlockEntity jukebox = (JukeboxBlockEntity) t.level().getBlockEntity(JUKEBOX);
                assertEquals(SONG, JukeboxHooks.audioAt(t.level(), JUKEBOX));
                // Game time minus ticks since the song started gives the start tick, and matching
                // playStart[1] means the song resumed instead of restarting.
                assertEquals(playStart[1], t.level().getGameTime() - jukebox.getSongPlayer().getTicksSinceSongStarted());
                // The whole transmitter list must be equal to the one read before the restart.
                assertEquals(table, BroadcastRegistry.get(t.server).transmitters());
                try {
                    assertArrayEquals(DATA, AudioStore.read(t.server, SONG.hash()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    @Test
    void theAudioStoreRefusesABadHash(@TempDir Path world) throws IOException {
        try (TestServer t = new TestServer(world)) {
            // A path-like name is rejected with IllegalArgumentException and leaves nothing that
            // has would report.
            assertThrows(IllegalArgumentException.class, () -> AudioStore.save(t.server, "../../evil", DATA));
            assertFalse(AudioStore.has(t.server, "../../evil"));
            // A hash-length name with no stored file reads as null rather than throwing.
            assertNull(AudioStore.read(t.server, "A".repeat(64)));
            // The store lives inside the world folder.
            assertTrue(AudioStore.dir(t.server).startsWith(world));
        }
    }
}
