/*
 * Drives a radio's screen from the client and checks both the radio's server state and the text
 * the screen draws. A static tick listener copies each frame's drawn strings into FRAMES. shows
 * waits until one recorded frame holds two given lines and then clears the list, so each later
 * call sees only newer frames. open closes any menu and right-clicks a radio until its screen is
 * up, while transmit builds a radio with one antenna on a chosen channel on the server thread. The
 * tests walk the status lines through idle, playing, broadcasting, off, receiving, downloading and
 * failure.
 */
package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static com.valnebex.engraver.client.EngraverScreenTest.click;
import static com.valnebex.engraver.client.EngraverScreenTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.client.audio.EngravedSoundInstance;
import com.valnebex.engraver.client.screen.RadioScreen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 10 through the radio's screen: its buttons and dial, and the lines it shows for each status. */
class RadioScreenTest {
    static final BlockPos POS = new BlockPos(-1, 0, 6);

    static RadioBlockEntity radio() {
        return server(() -> (RadioBlockEntity) serverPlayer().level().getBlockEntity(POS));
    }

    /**
     * server takes a value-returning task, so the Runnable is wrapped and null returned only to
     * fit that form.
     */
    static void onServer(Runnable task) {
        server(() -> {
            task.run();
            return null;
        });
    }

    /** What the screen drew in each frame, recorded at the start of the next tick. */
    static final List<List<String>> FRAMES = new CopyOnWriteArrayList<>();

    static {
        // Registered once when the class loads, so it records on every later client tick; the
        // copy-on-write list lets shows stream a snapshot while ticks keep adding.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> FRAMES.add(Minecraft.getInstance().lastFrame.drawnStrings));
    }

    /** Waits until a frame shows both lines. */
    static void shows(String line1, String line2) {
        // Both lines must appear in the same frame; lines split across two frames do not count.
        await(() -> FRAMES.stream().anyMatch(f -> f.containsAll(List.of(line1, line2))), line1 + " / " + line2);
        // Clearing after a match keeps the next call from being satisfied by frames drawn before
        // it.
        FRAMES.clear();
    }

    @Test
    void buttonsAndTheDialChangeTheRadioAndTheLinesTellItsStatus() {
        TestClient.minecraft();
        DownloadTest.store(JukeboxPlaybackTest.SONG.hash(), JukeboxPlaybackTest.WAV);
        onServer(() -> serverPlayer().level().setBlockAndUpdate(POS, ModContent.RADIO.get().defaultBlockState()));
        open(POS);
        // The panel (176x182) sits at (125, 29); ">" is at (124, 18), "-" at (64, 42), power at (8, 42).
        shows("CH 01", "Vol 100");
        // Panel origin plus a point inside ">" clicks it once, taking the channel from 01 to 02.
        click(125 + 125, 29 + 19);
        // Scrolling up once over the dial is expected to raise the channel again, to 03.
        client(() -> Minecraft.getInstance().screen.mouseScrolled(125 + 60, 29 + 20, 0, 1));
        // Clicks "-" once, lowering the volume from 100 to 90.
        click(125 + 65, 29 + 43);
        shows("CH 03", "Vol 90");
        assertEquals(3, radio().channel());
        // With no disc and nothing transmitting on channel 3, the radio has no signal.
        shows("No signal", "Each antenna adds 64 blocks of reach");

        AudioInfo song = JukeboxPlaybackTest.SONG;
        onServer(() -> radio().inventory().setItem(0, ModContent.engravedDisc(song)));
        // A disc with no antenna plays only locally; adding one antenna above then gives 128
        // blocks of range.
        shows("Playing Saw", "Add an antenna to broadcast");
        onServer(() -> serverPlayer().level().setBlockAndUpdate(POS.above(), ModContent.ANTENNA.get().defaultBlockState()));
        shows("Broadcasting Saw", "Range 128 blocks (1 antennas)");
        // The power button toggles: this click switches the radio off and the next one turns it
        // back on before the reception part.
        click(125 + 9, 29 + 43);
        shows("Switched off", "OFF");
        click(125 + 9, 29 + 43);

        // A transmitter on channel 3, 20 blocks away; the song comes from the server.
        BlockPos transmitter = POS.offset(20, 0, 0);
        // Emptying this radio's slot makes it a receiver, and transmit puts a disc radio 20 blocks
        // east on channel 3, the channel set above.
        onServer(() -> {
            radio().inventory().setItem(0, ItemStack.EMPTY);
            RadioScreenTest.transmit(transmitter, 3, song);
        });
        shows("Receiving Saw", "20 blocks away");

        // A large song that is no audio: its download shows, then its failure.
        byte[] junk = DownloadTest.random(8 << 20);
        // The hash is taken from the junk itself, so the stored file matches the song's hash.
        AudioInfo bad = new AudioInfo(AudioInfo.sha256(junk), "Junk", "", 200);
        DownloadTest.store(bad.hash(), junk);
        onServer(() -> transmit(transmitter, 3, bad));
        // Uses await directly because the percentage varies; FRAMES is not cleared, so the next
        // shows may match a frame already recorded.
        await(() -> FRAMES.stream().anyMatch(f -> f.contains("Receiving Junk")
                && f.stream().anyMatch(l -> l.matches("Downloading \\d+%"))), "the download's progress");
        shows("Receiving Junk", "Could not play this song");
    }

    @Test
    void aSongThatCannotPlayStaysFailedUntilAnotherDiscGoesIn() {
        TestClient.minecraft();
        DownloadTest.store(JukeboxPlaybackTest.SONG.hash(), JukeboxPlaybackTest.WAV);
        // The nearest radios to the player, so the sound budget takes them.
        BlockPos transmitter = new BlockPos(-1, 0, -1);
        BlockPos receiver = transmitter.offset(0, 0, 3);
        // The hash of 10 random bytes the test never stores, so this song has no data to play.
        AudioInfo lacking = new AudioInfo(AudioInfo.sha256(DownloadTest.random(10)), "Lost", "", 200);
        onServer(() -> {
            // Both radios get an antenna and channel 7; only the transmitter holds a disc.
            transmit(transmitter, 7, lacking);
            transmit(receiver, 7, null);
        });
        // The failure line must still show after a second, so the failed state holds and is not
        // retried.
        for (BlockPos pos : List.of(transmitter, receiver)) {
            open(pos);
            // pos == receiver compares references, which holds because pos comes from the same
            // objects placed in the list.
            String line1 = pos == receiver ? "Receiving Lost" : "Broadcasting Lost";
            shows(line1, "Could not play this song");
            JukeboxPlaybackTest.sleep(1000);
            shows(line1, "Could not play this song");
        }
        // Only a different disc clears the failure, after which both radios must stream the good
        // song.
        onServer(() -> ((RadioBlockEntity) serverPlayer().level().getBlockEntity(transmitter)).inventory()
                .setItem(0, ModContent.engravedDisc(JukeboxPlaybackTest.SONG)));
        for (BlockPos pos : List.of(transmitter, receiver))
            await(() -> {
                EngravedSoundInstance sound = RadioReceptionTest.sound(pos);
                return sound != null && sound.bytesStreamed() > 0 && sound.audio().equals(JukeboxPlaybackTest.SONG);
            }, "the good song");
    }

    /** Closes any open menu, then opens the radio at pos with a right-click. */
    static void open(BlockPos pos) {
        // Closing any open menu first lets the right-click open a fresh screen, and the await
        // waits for it to be a RadioScreen.
        client(() -> {
            if (Minecraft.getInstance().player.containerMenu != null) Minecraft.getInstance().player.closeContainer();
            return null;
        });
        use(pos);
        await(() -> Minecraft.getInstance().screen instanceof RadioScreen, "the radio screen");
    }

    /**
     * Must run on the server thread, as both callers do through onServer. It presses channel up
     * until the channel matches, so the target must be one the button reaches or the loop never
     * ends.
     */
    static void transmit(BlockPos pos, int channel, AudioInfo song) {
        serverPlayer().level().setBlockAndUpdate(pos, ModContent.RADIO.get().defaultBlockState());
        serverPlayer().level().setBlockAndUpdate(pos.above(), ModContent.ANTENNA.get().defaultBlockState());
        RadioBlockEntity radio = (RadioBlockEntity) serverPlayer().level().getBlockEntity(pos);
        while (radio.channel() != channel) radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP);
        if (song != null) radio.inventory().setItem(0, ModContent.engravedDisc(song));
    }
}
