/*
 * Server-side game tests that build a jukebox or radio at relative position (1,1,1) in an empty
 * template, load an engraved disc and check the result at scheduled ticks with runAfterDelay. The
 * checks read real server state: the jukebox's song player, transmitters in the BroadcastRegistry
 * looked up through find by absolute GlobalPos, block state properties, dropped item entities,
 * files written by AudioStore, and the bundled JLayer classes. Each timed test ends with succeed
 * in its last checkpoint, so the delays set both the order of checks and how long the test runs.
 */
package com.valnebex.engraver.gametest;

import com.valnebex.engraver.Config;
import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.AntennaBlock;
import com.valnebex.engraver.block.RadioBlock;
import com.valnebex.engraver.block.RadioBlockEntity;
import com.valnebex.engraver.server.AudioStore;
import com.valnebex.engraver.server.BroadcastRegistry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.annotation.Nullable;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * End-to-end game tests. Each checks what the blocks really do: whether the disc stops,
 * whether the radio broadcasts, whether the audio is really on disk.
 */
@GameTestHolder("engraver")
@PrefixGameTestTemplate(false)
public final class EngraverGameTests {

    /**
     * With the prefix turned off, templates are looked up by this bare name rather than with the
     * class name in front.
     */
    private static final String EMPTY = "empty";

    /**
     * A 64-character hash of the same length as a hex SHA-256 digest; the length of 40 is in game
     * ticks, at 20 ticks a second.
     */
    private static final AudioInfo SONG =
            new AudioInfo("a".repeat(64), "Test Song", "tester", 40); // 2 seconds

    private EngraverGameTests() {}

    /** The jukebox must stop once the disc's own length has passed, not loop forever. */
    @GameTest(template = EMPTY)
    public static void jukeboxStopsAfterTheDiscsOwnLength(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, Blocks.JUKEBOX);
        JukeboxBlockEntity jukebox = helper.getBlockEntity(pos);
        // Inserting the disc starts playback at once, which the next assertion relies on.
        jukebox.setTheItem(ModContent.engravedDisc(SONG));

        helper.assertTrue(jukebox.getSongPlayer().isPlaying(), "engraved disc should start playing");

        helper.runAfterDelay(40, () -> helper.assertTrue(
                jukebox.getSongPlayer().isPlaying(), "should still be playing at tick 40"));

        // Checked 30 ticks after the disc's 40-tick length, which leaves a margin for the
        // jukebox's own timing.
        helper.runAfterDelay(70, () -> {
            helper.assertFalse(jukebox.getSongPlayer().isPlaying(), "should stop after the disc's 2 seconds");
            helper.succeed();
        });
    }

    /** A radio broadcasts only with antennas on it, and the antenna count sets the range. */
    @GameTest(template = EMPTY)
    public static void radioWithAntennasBroadcasts(GameTestHelper helper) {
        BlockPos radioPos = new BlockPos(1, 1, 1);
        helper.setBlock(radioPos, ModContent.RADIO.get());
        helper.setBlock(radioPos.above(), ModContent.ANTENNA.get());
        helper.setBlock(radioPos.above(2), ModContent.ANTENNA.get());
        RadioBlockEntity radio = helper.getBlockEntity(radioPos);
        // Slot 0 is the radio's disc slot in every test here.
        radio.inventory().setItem(0, ModContent.engravedDisc(SONG));

        // The registry stores world positions, so the template-relative position must be made
        // absolute before comparing.
        GlobalPos at = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(radioPos));

        // Twelve ticks give the radio time to register its broadcast before the first check.
        helper.runAfterDelay(12, () -> {
            BroadcastRegistry.Transmitter broadcast = find(helper, at);
            helper.assertTrue(broadcast != null, "radio with a disc and antennas should be broadcasting");
            // Two antennas stacked on the radio give twice the configured range per antenna.
            helper.assertTrue(broadcast.range() == 2 * Config.rangePerAntenna(),
                    "range should be 2 antennas' worth, was " + broadcast.range());
            // A freshly placed radio is on channel 1.
            helper.assertTrue(broadcast.channel() == 1 && broadcast.audio().equals(SONG),
                    "broadcast should carry the disc on channel 1");
            // Only the topmost antenna is the tip.
            helper.assertBlockProperty(radioPos, RadioBlock.ANTENNA, true);
            helper.assertBlockProperty(radioPos.above(), AntennaBlock.TIP, false);
            helper.assertBlockProperty(radioPos.above(2), AntennaBlock.TIP, true);

            // Taking the disc out must stop the broadcast.
            radio.inventory().setItem(0, ItemStack.EMPTY);
        });

        helper.runAfterDelay(24, () -> {
            helper.assertTrue(find(helper, at) == null, "taking the disc out should end the broadcast");
            helper.succeed();
        });
    }

    /** Without an antenna there is no broadcast, but the radio still plays its disc. */
    @GameTest(template = EMPTY)
    public static void radioWithoutAntennaDoesNotBroadcast(GameTestHelper helper) {
        BlockPos radioPos = new BlockPos(1, 1, 1);
        helper.setBlock(radioPos, ModContent.RADIO.get());
        RadioBlockEntity radio = helper.getBlockEntity(radioPos);
        radio.inventory().setItem(0, ModContent.engravedDisc(SONG));

        GlobalPos at = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(radioPos));

        helper.runAfterDelay(12, () -> {
            helper.assertTrue(find(helper, at) == null, "no antenna means no broadcast");
            // A non-negative play start shows local playback has begun even though nothing was
            // registered.
            helper.assertTrue(radio.playingAudio() != null && radio.playStart() >= 0L,
                    "it should still play the disc itself");
            helper.succeed();
        });
    }

    /** Breaking the radio: its antennas go too, the broadcast stops and the disc drops. */
    @GameTest(template = EMPTY)
    public static void breakingTheRadioDropsAntennasAndStopsBroadcast(GameTestHelper helper) {
        BlockPos radioPos = new BlockPos(1, 1, 1);
        helper.setBlock(radioPos, ModContent.RADIO.get());
        helper.setBlock(radioPos.above(), ModContent.ANTENNA.get());
        helper.setBlock(radioPos.above(2), ModContent.ANTENNA.get());
        RadioBlockEntity radio = helper.getBlockEntity(radioPos);
        radio.inventory().setItem(0, ModContent.engravedDisc(SONG));

        GlobalPos at = GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(radioPos));

        helper.runAfterDelay(12, () -> {
            helper.assertTrue(find(helper, at) != null, "should be broadcasting before the radio is broken");
            // The true flag makes the block drop its items, which the disc check at tick 16 needs.
            helper.getLevel().destroyBlock(helper.absolutePos(radioPos), true);
        });

        helper.runAfterDelay(16, () -> {
            helper.assertBlockNotPresent(ModContent.ANTENNA.get(), radioPos.above());
            helper.assertBlockNotPresent(ModContent.ANTENNA.get(), radioPos.above(2));
            helper.assertTrue(find(helper, at) == null, "a broken radio must stop broadcasting");
            // The dropped disc must lie within 3 blocks of the radio's position.
            helper.assertItemEntityPresent(ModContent.ENGRAVED_DISC.get(), radioPos, 3.0);
            helper.succeed();
        });
    }

    /** The buttons change channel and volume, the channel wraps, and power toggles. */
    @GameTest(template = EMPTY)
    public static void radioButtons(GameTestHelper helper) {
        BlockPos radioPos = new BlockPos(1, 1, 1);
        helper.setBlock(radioPos, ModContent.RADIO.get());
        RadioBlockEntity radio = helper.getBlockEntity(radioPos);

        // Buttons are handled directly on the block entity, bypassing the menu and the network
        // path that RadioScreen uses.
        radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP);
        helper.assertTrue(radio.channel() == 2, "channel up from 1 should be 2");
        radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_DOWN_10);
        // The expected value matches wrapping over 99 channels: 2 − 10 + 99 = 91.
        helper.assertTrue(radio.channel() == 91, "channel 2 minus 10 should wrap to 91, was " + radio.channel());
        radio.handleButton(RadioBlockEntity.BUTTON_VOLUME_DOWN);
        helper.assertTrue(radio.volume() == 90, "volume should drop to 90");
        radio.handleButton(RadioBlockEntity.BUTTON_POWER);
        // Power is checked on the block state's ON property rather than on the block entity.
        helper.assertBlockProperty(radioPos, RadioBlock.ON, false);

        helper.succeed();
    }

    /** The audio store on disk: a saved song reads back, and a bad id reads nothing. */
    @GameTest(template = EMPTY)
    public static void audioStoreSavesAndReads(GameTestHelper helper) {
        // Arbitrary bytes: the store saves and reads them without treating them as audio.
        byte[] data = "not really a song".getBytes(StandardCharsets.UTF_8);
        String hash = AudioInfo.sha256(data);
        try {
            AudioStore.save(helper.getLevel().getServer(), hash, data);
            AudioStore.clearCache(); // drop the memory cache so the read goes to disk
            helper.assertTrue(AudioStore.has(helper.getLevel().getServer(), hash), "saved song should exist");
            helper.assertTrue(Arrays.equals(data, AudioStore.read(helper.getLevel().getServer(), hash)),
                    "read-back should match");
            // An id that climbs out of the store's folder must read as null instead of reaching
            // files elsewhere.
            helper.assertTrue(AudioStore.read(helper.getLevel().getServer(), "../../evil") == null,
                    "bad ids must be rejected");
        } catch (IOException e) {
            helper.fail("IO error: " + e);
        }
        helper.succeed();
    }

    /** JLayer is bundled with the mod, not shipped by Minecraft: check it loads and works at runtime. */
    @GameTest(template = EMPTY)
    public static void bundledMp3LibraryLoads(GameTestHelper helper) {
        try {
            // Constructing the decoder forces its classes to load; catching LinkageError covers
            // classes that are absent at runtime, which Exception alone would miss.
            new Decoder();
            var empty = new Bitstream(
                    new ByteArrayInputStream(new byte[0]));
            // Reading from an empty stream yields no frame.
            helper.assertTrue(empty.readFrame() == null, "an empty stream has no frames");
        } catch (Exception | LinkageError e) {
            helper.fail("JLayer could not be used: " + e);
        }
        helper.succeed();
    }

    /**
     * Scans the server's registered transmitters for an exact GlobalPos match and returns null
     * when nothing is broadcasting there.
     */
    @Nullable
    private static BroadcastRegistry.Transmitter find(GameTestHelper helper, GlobalPos at) {
        return BroadcastRegistry.get(helper.getLevel().getServer()).transmitters().stream()
                .filter(t -> t.pos().equals(at))
                .findFirst()
                .orElse(null);
    }
}
