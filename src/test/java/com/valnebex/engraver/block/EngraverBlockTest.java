/*
 * Starts a TestServer on a temporary world for each test and drives the engraver through the
 * player and block-entity APIs. The first test covers placement facing, opening the menu, the disc
 * slot's rules, shift-clicking in both directions, and the disc dropping when the block breaks.
 * The second test covers the block entity's transfer lock: a holder can refresh it, others are
 * refused, anyone may take it over after 2400 ticks, and only the current holder releases it.
 * World access runs inside t.run or t.call, so it executes on the server thread.
 */
package com.valnebex.engraver.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.TestServer;
import com.valnebex.engraver.audio.AudioInfo;
import com.valnebex.engraver.menu.EngraverMenu;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2, server half, and the engraver's transfer lock. */
class EngraverBlockTest {
    static BlockHitResult hit(BlockPos pos) {
        // This is a hit on the top face at the block's centre, used both to place against pos and
        // to use the block there.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void placedFacingThePlayerOpensItsMenuTakesOneDiscAndDropsIt(@TempDir Path world) {
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(0, 0, 0);
            // A yaw of 180 faces north, and z = 3.5 puts the player south of the block.
            ServerPlayer player = t.join("alice", 0.5, 0, 3.5, 180); // looking north, at the block
            t.run(() -> {
                player.gameMode.useItemOn(player, t.level(), new ItemStack(ModContent.ENGRAVER_ITEM.get()), hit(pos));
                // The engraver faces south, back toward a player who looks north.
                assertEquals(Direction.SOUTH, t.level().getBlockState(pos).getValue(EngraverBlock.FACING));

                player.gameMode.useItemOn(player, t.level(), ItemStack.EMPTY, hit(pos));
                EngraverMenu menu = (EngraverMenu) player.containerMenu;
                assertEquals(pos, menu.pos());
                // Slot 0 is the disc slot: its predicate accepts an engraved disc and rejects a
                // radio item.
                assertTrue(menu.slots.get(0).mayPlace(ModContent.engravedDisc(new AudioInfo("a".repeat(64), "t", "", 20))));
                assertFalse(menu.slots.get(0).mayPlace(new ItemStack(ModContent.RADIO_ITEM.get())));

                player.getInventory().setItem(0, new ItemStack(ModContent.BLANK_DISC.get(), 3));
                // The player's hotbar is the last 9 slots of the menu, so size - 9 is hotbar
                // column 0, which holds inventory item 0.
                int hotbar0 = menu.slots.size() - 9;
                // Because the disc slot holds only one item, just one of the 3 discs moves in and
                // 2 stay.
                menu.clicked(hotbar0, 0, ClickType.QUICK_MOVE, player);
                assertEquals(1, menu.disc().getCount());
                assertEquals(2, player.getInventory().getItem(0).getCount());
                // Shift-clicking slot 0 sends the disc back, where it merges with the 2 to make 3.
                menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
                assertTrue(menu.disc().isEmpty());
                assertEquals(3, player.getInventory().getItem(0).getCount());

                // One disc goes back in so that breaking the block has something to drop.
                menu.clicked(hotbar0, 0, ClickType.QUICK_MOVE, player);
                // onRemove drops the inventory as item entities around pos; the check looks within
                // one block of it.
                t.level().destroyBlock(pos, true);
                assertTrue(t.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                        .anyMatch(e -> e.getItem().is(ModContent.BLANK_DISC.get())), "the disc is dropped");
            });
        }
    }

    private static void ticks(TestServer t, int n) {
        // This advances the overworld n ticks on the calling thread, which is the server thread
        // inside t.run.
        for (int i = 0; i < n; i++) t.level().tick();
    }

    @Test
    void transferLockIsHeldReLockedTakenOverAfter2400TicksAndReleasedByItsHolder(@TempDir Path world) {
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        try (TestServer t = new TestServer(world)) {
            BlockPos pos = new BlockPos(2, 0, 0);
            EngraverBlockEntity engraver = t.call(() -> {
                t.level().setBlockAndUpdate(pos, ModContent.ENGRAVER.get().defaultBlockState());
                return (EngraverBlockEntity) t.level().getBlockEntity(pos);
            });
            t.run(() -> {
                // The first lock succeeds and marks the engraver busy, and another player's
                // attempt is refused.
                assertTrue(engraver.tryLock(alice));
                assertTrue(engraver.isBusy());
                assertFalse(engraver.tryLock(bob));
                ticks(t, 1000);
                // At tick 1000 the holder locks again, which succeeds and restarts the 2400-tick
                // window from this point.
                assertTrue(engraver.tryLock(alice)); // re-locking refreshes the lock
                engraver.unlock(bob);
                assertTrue(engraver.isBusy(), "only the holder releases it");
                // 2399 ticks after the refresh, bob is still refused. One more tick reaches 2400,
                // and then he takes the lock over.
                ticks(t, 2399);
                assertFalse(engraver.tryLock(bob));
                ticks(t, 1);
                assertTrue(engraver.tryLock(bob));
                // alice held the lock before, but her unlock is ignored now that bob holds it.
                engraver.unlock(alice);
                assertTrue(engraver.isBusy());
                engraver.unlock(bob);
                assertFalse(engraver.isBusy());
            });
        }
    }
}
