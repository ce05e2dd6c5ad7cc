/*
 * Places an engraver facing east, holding an engraved disc, then reads the pose the client's item
 * renderer recorded for that disc in a frame. It checks the disc's camera-relative position, that
 * its face points up at a scale of 0.6, that it is turned for the facing, and that the pose
 * changes between frames only after tryLock makes the engraver busy.
 */
package com.valnebex.engraver.client;

import static com.valnebex.engraver.TestClient.await;
import static com.valnebex.engraver.TestClient.client;
import static com.valnebex.engraver.TestClient.server;
import static com.valnebex.engraver.TestClient.serverPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestClient;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.block.EngraverBlock;
import com.valnebex.engraver.block.EngraverBlockEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 12: the disc in an engraver is drawn lying on top, turned to the block's facing, spinning while busy. */
class EngraverRendererTest {
    static final BlockPos POS = new BlockPos(-4, 0, 8);
    static final AudioInfo AUDIO = new AudioInfo("e".repeat(64), "Drawn", "", 20);

    /** The engraver's disc as drawn in the last frame. */
    static ItemRenderer.Drawn current() {
        // The disc is found by its AUDIO component, and the result is null if no stack carrying
        // AUDIO was drawn in the frame.
        return client(() -> Minecraft.getInstance().getItemRenderer().drawn.stream()
                .filter(d -> AUDIO.equals(d.stack().get(ModContent.AUDIO.get()))).findFirst().orElse(null));
    }

    /** The engraver's disc as drawn in the next frame. */
    static ItemRenderer.Drawn drawn() {
        TestClient.nextFrame();
        return current();
    }

    static Vector3f axis(ItemRenderer.Drawn d, float x, float y, float z) {
        // transformDirection ignores translation, so the result shows only how the pose rotates
        // and scales an item axis.
        return d.pose().transformDirection(new Vector3f(x, y, z));
    }

    @Test
    void theDiscLiesOnTopFacingTheBlocksWayAndSpinsWhileBusy() {
        TestClient.minecraft();
        server(() -> {
            serverPlayer().level().setBlockAndUpdate(POS, ModContent.ENGRAVER.get().defaultBlockState()
                    .setValue(EngraverBlock.FACING, Direction.EAST));
            ((EngraverBlockEntity) serverPlayer().level().getBlockEntity(POS)).inventory()
                    .setItem(0, ModContent.engravedDisc(AUDIO));
            return null;
        });
        await(() -> current() != null, "the disc to be drawn");
        ItemRenderer.Drawn still = drawn();
        Vec3 camera = client(() -> Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
        Vector3f at = still.pose().transformPosition(new Vector3f());
        // The recorded pose is relative to the camera, so the expected block centre has the camera
        // position subtracted.
        assertEquals(POS.getX() + 0.5 - camera.x, at.x, 1e-4);
        // 0.815625 is the disc's height above the block's base.
        assertEquals(POS.getY() + 0.815625 - camera.y, at.y, 1e-4);
        assertEquals(POS.getZ() + 0.5 - camera.z, at.z, 1e-4);
        // The item's z axis maps to a vertical vector of length 0.6, which means the disc is
        // scaled by 0.6 and lies flat.
        assertEquals(0.6f, Math.abs(axis(still, 0, 0, 1).y), 1e-4, "the disc's face looks up");
        // Turned a quarter about the vertical for east: the item's x axis lies along z.
        assertEquals(0f, axis(still, 1, 0, 0).x, 1e-4);
        assertEquals(0.6f, Math.abs(axis(still, 1, 0, 0).z), 1e-4);
        // With the engraver idle, two consecutive frames must give the same pose.
        assertEquals(still.pose(), drawn().pose(), "no spin while idle");

        // Locking the engraver with a random owner makes it busy, which should start the spin.
        server(() -> ((EngraverBlockEntity) serverPlayer().level().getBlockEntity(POS)).tryLock(UUID.randomUUID()));
        await(() -> !current().pose().equals(still.pose()), "the disc to spin");
        // While the engraver is busy, each frame turns the disc further.
        assertNotEquals(drawn().pose(), drawn().pose());
    }
}
