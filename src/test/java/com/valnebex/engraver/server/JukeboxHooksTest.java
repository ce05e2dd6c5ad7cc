/*
 * Starts a test server on a temporary world and puts a 40-tick engraved disc into a vanilla
 * jukebox. It checks JukeboxHooks.hasFinished at the boundary tick, then watches the jukebox's
 * song player over real level ticks. Last, it empties the jukebox and expects hasFinished to
 * report true.
 */
package com.valnebex.engraver.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestServer;
import com.valnebex.engraver.audio.AudioInfo;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7, server half: an engraved disc ends after its own length plus the 20-tick grace. */
class JukeboxHooksTest {
    @Test
    void anEngravedSongFinishesAtItsLengthPlusTheGrace(@TempDir Path world) {
        // Try-with-resources closes the server after the checks, even when an assertion fails.
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(0, 0, 0);
            t.run(() -> {
                t.level().setBlockAndUpdate(pos, Blocks.JUKEBOX.defaultBlockState());
                JukeboxBlockEntity jukebox = (JukeboxBlockEntity) t.level().getBlockEntity(pos);
                // 64 copies of "c" gives a hash-length string; the song lasts 40 ticks, so with
                // the 20-tick grace it ends at 60.
                jukebox.setTheItem(ModContent.engravedDisc(new AudioInfo("c".repeat(64), "Short", "", 40)));
                // 59 is one tick short of 40 + 20, and 60 is the first tick that counts as
                // finished.
                assertFalse(JukeboxHooks.hasFinished(t.level(), pos, 59));
                assertTrue(JukeboxHooks.hasFinished(t.level(), pos, 60));
                // After 60 level ticks the song still plays; the 61st tick stops it.
                for (int i = 0; i < 60; i++) t.level().tick();
                assertTrue(jukebox.getSongPlayer().isPlaying(), "its own 2 s, not the placeholder's length");
                t.level().tick();
                assertFalse(jukebox.getSongPlayer().isPlaying());

                jukebox.setTheItem(ItemStack.EMPTY);
                assertTrue(JukeboxHooks.hasFinished(t.level(), pos, 0), "no engraved audio means finished");
            });
        }
    }
}
