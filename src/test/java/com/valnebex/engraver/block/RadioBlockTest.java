/*
 * Exercises the radio block on a running TestServer: stacked antennas and what breaking the radio
 * drops, the channel, volume and power buttons, the transmitter a radio registers in
 * BroadcastRegistry, and the play-start clock that follows the disc. radioWithAntennas builds each
 * setup and returns the radio's block entity, and transmitter reads back the registry entry at
 * that spot. Each test uses its own position along x, so setups in the same level stay apart.
 */
package com.valnebex.engraver.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestServer;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.server.BroadcastRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9, 10 and 11, server half: buttons, the transmitter it registers, antennas. */
class RadioBlockTest {
    /**
     * Two infos whose hashes differ, so the clock test can give the radio a disc that counts as a
     * different song.
     */
    static final AudioInfo SONG = new AudioInfo("a".repeat(64), "Song", "alice", 400);
    static final AudioInfo OTHER = new AudioInfo("b".repeat(64), "Other", "bob", 400);

    /**
     * Stacks the antennas directly above the radio at heights 1 to antennas, and with 0 places
     * none. setBlockAndUpdate sends neighbour updates, which lets the radio's ANTENNA state and
     * the antennas' TIP states react. The cast expects the block at pos to carry a
     * RadioBlockEntity.
     */
    static RadioBlockEntity radioWithAntennas(ServerLevel level, BlockPos pos, int antennas) {
        level.setBlockAndUpdate(pos, ModContent.RADIO.get().defaultBlockState());
        for (int i = 1; i <= antennas; i++) level.setBlockAndUpdate(pos.above(i), ModContent.ANTENNA.get().defaultBlockState());
        return (RadioBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Matches on GlobalPos, so the dimension must agree as well as the coordinates. The result is
     * null when no transmitter is registered there, which the tests use to check that a broadcast
     * has ended.
     */
    static BroadcastRegistry.Transmitter transmitter(ServerLevel level, BlockPos pos) {
        GlobalPos at = GlobalPos.of(level.dimension(), pos);
        return BroadcastRegistry.get(level.getServer()).transmitters().stream().filter(t -> t.pos().equals(at))
                .findFirst().orElse(null);
    }

    /**
     * With three antennas only the top one is the tip, countAbove stops at its limit, and a piston
     * destroys antennas instead of pushing them. Breaking the radio must clear the whole stack and
     * drop both the disc and the antenna items.
     */
    @Test
    void antennasStackWithOneTipAndGoWithTheBrokenRadio(@TempDir Path world) {
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(0, 0, 0);
            t.run(() -> {
                ServerLevel level = t.level();
                RadioBlockEntity radio = radioWithAntennas(level, pos, 3);
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                assertTrue(level.getBlockState(pos).getValue(RadioBlock.ON), "a new radio is on");
                assertTrue(level.getBlockState(pos).getValue(RadioBlock.ANTENNA));
                assertFalse(level.getBlockState(pos.above(2)).getValue(AntennaBlock.TIP));
                assertTrue(level.getBlockState(pos.above(3)).getValue(AntennaBlock.TIP));
                // Three antennas are present, so a limit of 8 counts all 3, while a limit of 2
                // stops at 2.
                assertEquals(3, AntennaBlock.countAbove(level, pos, 8));
                assertEquals(2, AntennaBlock.countAbove(level, pos, 2));
                assertEquals(PushReaction.DESTROY, level.getBlockState(pos.above()).getPistonPushReaction());

                level.destroyBlock(pos, true);
                for (int i = 1; i <= 3; i++) assertTrue(level.getBlockState(pos.above(i)).isAir());
                // Inflating by 4 reaches pos.above(3), so drops from the top antenna are collected
                // as well.
                var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4)).stream()
                        .map(e -> e.getItem().getItem()).toList();
                assertTrue(drops.contains(ModContent.ENGRAVED_DISC.get()) && drops.contains(ModContent.ANTENNA_ITEM.get()));
            });
        }
    }

    /**
     * Channels run from 1 to 99 and wrap at both ends, the volume is clamped, and power toggles
     * the block's light level.
     */
    @Test
    void buttonsWrapTheChannelBoundTheVolumeAndTogglePower(@TempDir Path world) {
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(4, 0, 0);
            t.run(() -> {
                RadioBlockEntity radio = radioWithAntennas(t.level(), pos, 0);
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_DOWN);
                // A new radio is on channel 1, so one step down wraps around to 99.
                assertEquals(99, radio.channel());
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP);
                assertEquals(1, radio.channel());
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_DOWN_10);
                // 1 - 10 wraps to 90, because the channel moves through 99 values.
                assertEquals(90, radio.channel());
                for (int i = 0; i < 6; i++) radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP);
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP_10);
                // Six single steps go from 90 to 96, then 96 + 10 = 106 wraps to 7.
                assertEquals(7, radio.channel());
                radio.handleButton(RadioBlockEntity.BUTTON_VOLUME_UP);
                assertEquals(100, radio.volume());
                // Eleven presses from 100 end at 0, so the volume never drops below zero.
                for (int i = 0; i < 11; i++) radio.handleButton(RadioBlockEntity.BUTTON_VOLUME_DOWN);
                assertEquals(0, radio.volume());
                radio.handleButton(RadioBlockEntity.BUTTON_POWER);
                assertFalse(radio.isOn());
                // An off radio gives no light, and switching it back on restores 4.
                assertEquals(0, t.level().getBlockState(pos).getLightEmission());
                radio.handleButton(RadioBlockEntity.BUTTON_POWER);
                assertEquals(4, t.level().getBlockState(pos).getLightEmission());
            });
        }
    }

    /**
     * With maxAntennas capped at 2, three antennas still give a range of only 2 × 128. Taking the
     * disc out, or turning the radio off, removes the transmitter.
     */
    @Test
    void transmitterRangeIsCappedAndEndsWithTheDiscOrThePower(@TempDir Path world) throws IOException {
        // The config file is written before the server starts, so the cap is in place when the
        // server loads its config.
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/engraver-server.toml"), "maxAntennas = 2\n");
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(8, 0, 0);
            t.run(() -> {
                ServerLevel level = t.level();
                RadioBlockEntity radio = radioWithAntennas(level, pos, 3);
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                // Changing the channel from 1 to 2 must also reach the registered transmitter.
                radio.handleButton(RadioBlockEntity.BUTTON_CHANNEL_UP);
                BroadcastRegistry.Transmitter sent = transmitter(level, pos);
                assertEquals(2 * 128, sent.range());
                assertEquals(2, sent.channel());
                assertEquals(SONG, sent.audio());

                radio.inventory().setItem(0, ItemStack.EMPTY);
                // refresh makes the radio re-read its emptied slot, and after that no transmitter
                // may remain.
                radio.refresh();
                assertNull(transmitter(level, pos));
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                radio.refresh();
                // The disc is back and has been refreshed, so only the power button can account
                // for the transmitter going away.
                radio.handleButton(RadioBlockEntity.BUTTON_POWER);
                assertNull(transmitter(level, pos));
            });
        }
    }

    /**
     * The first disc sets playStart to the current game time. Reinserting an equal song keeps it,
     * and a different song resets it to the time of that change.
     */
    @Test
    void aDifferentDiscRestartsTheRadiosClock(@TempDir Path world) {
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(12, 0, 0);
            t.run(() -> {
                RadioBlockEntity radio = radioWithAntennas(t.level(), pos, 0);
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                radio.refresh();
                long start = radio.playStart();
                assertEquals(t.level().getGameTime(), start);
                // Ticking moves the game time forward, so a wrongly reset clock would no longer
                // equal start.
                t.level().tick();
                radio.inventory().setItem(0, ModContent.engravedDisc(SONG));
                radio.refresh();
                assertEquals(start, radio.playStart(), "the same song keeps its clock");
                radio.inventory().setItem(0, ModContent.engravedDisc(OTHER));
                radio.refresh();
                assertNotEquals(start, radio.playStart());
                assertEquals(t.level().getGameTime(), radio.playStart());
            });
        }
    }
}
