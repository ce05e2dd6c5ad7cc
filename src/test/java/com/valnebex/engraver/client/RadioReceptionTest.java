/*
 * Places radio blocks, with stacked antennas and an optional engraved disc, on the server through
 * radio. It then polls the client's audio manager through sound to see which radios make a sound
 * and what they play. The first test sets a two-antenna transmitter 60 blocks from a one-antenna
 * receiver. It expects the receiver to stream the transmitter's song, and the client's transmitter
 * list to hold that position with range 256. The second test limits the client config to one radio
 * sound and expects only the nearer of two disc-holding radios to play.
 */
package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.client.audio.ClientAudioManager;
import com.valnebex.engraver.client.audio.EngravedSoundInstance;


import net.minecraft.core.BlockPos;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** Job 10, client half: receiving radios play the nearest transmitter on their channel, within the sound budget. */
class RadioReceptionTest {
    /**
     * Runs in one server task. It places the radio, then stacks antennas straight above it, one
     * per block for i from 1 to antennas, so 2 puts them at y+1 and y+2. A null disc leaves slot 0
     * as it is, and the null return only fits the value-returning task server takes.
     */
    static void radio(BlockPos pos, int antennas, AudioInfo disc) {
        server(() -> {
            serverPlayer().level().setBlockAndUpdate(pos, ModContent.RADIO.get().defaultBlockState());
            for (int i = 1; i <= antennas; i++) {
                serverPlayer().level().setBlockAndUpdate(pos.above(i), ModContent.ANTENNA.get().defaultBlockState());
            }
            if (disc != null) ((RadioBlockEntity) serverPlayer().level().getBlockEntity(pos)).inventory().setItem(0, ModContent.engravedDisc(disc));
            return null;
        });
    }

    /**
     * Looks up the radio sound on the client each time it is called, so it gives null until the
     * manager has one for pos; callers check null before reading from it.
     */
    static EngravedSoundInstance sound(BlockPos pos) {
        return client(() -> ClientAudioManager.soundAt(ClientAudioManager.Kind.RADIO, pos));
    }

    @Test
    void aRadioOnTheChannelPlaysTheTransmittersSong() {
        TestClient.minecraft();
        JukeboxPlaybackTest.jukebox(new BlockPos(-6, 0, -6), net.minecraft.world.item.ItemStack.EMPTY); // stores the song
        BlockPos transmitter = new BlockPos(60, 0, 20);
        BlockPos receiver = new BlockPos(0, 0, 20);
        // Same z as the receiver and 60 blocks east, so the two antennas must carry it at least 60
        // blocks.
        radio(transmitter, 2, JukeboxPlaybackTest.SONG);
        radio(receiver, 1, null);
        // Waiting for streamed bytes, not just an instance, makes sure the song actually started
        // before its audio is compared.
        await(() -> sound(receiver) != null && sound(receiver).bytesStreamed() > 0, "the receiver to play");
        assertEquals(JukeboxPlaybackTest.SONG, sound(receiver).audio());
        // t.pos().pos() reaches the block position held inside the transmitter entry; the test
        // expects range 256 for the two antennas.
        assertTrue(client(() -> ClientAudioManager.transmitters().stream()
                .anyMatch(t -> t.pos().pos().equals(transmitter) && t.range() == 256)));
    }

    @Test
    void onlyTheNearestMaxRadioSoundsRadiosSound() {
        TestClient.minecraft();
        // The config text holds only while the block runs, and a budget of one leaves room for a
        // single radio sound.
        TestClient.withConfig(ModConfig.Type.CLIENT, "maxRadioSounds = 1\n", () -> {
            BlockPos near = new BlockPos(1, 0, -2);
            BlockPos farther = new BlockPos(1, 0, -3);
            // Both radios have no antennas and their own disc, so each would play locally; the
            // test relies on near being the closer one to the player.
            radio(near, 0, JukeboxPlaybackTest.SONG);
            radio(farther, 0, JukeboxPlaybackTest.SONG);
            await(() -> sound(near) != null, "the nearest radio to play");
            // Half a second gives farther time in which it could start; its sound still being null
            // shows the budget kept it silent.
            JukeboxPlaybackTest.sleep(500);
            assertNull(sound(farther));
        });
    }
}
