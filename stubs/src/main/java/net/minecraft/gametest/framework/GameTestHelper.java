// Stand-in for Minecraft's GameTestHelper: test-relative world access and checks for a game test.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;

public class GameTestHelper {
    public ServerLevel getLevel() {
        throw new UnsupportedOperationException("stand-in: game test level");
    }

    public BlockPos absolutePos(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: game test structure");
    }

    public void setBlock(BlockPos pos, Block block) {
        throw new UnsupportedOperationException("stand-in: game test blocks");
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: game test block entities");
    }

    public void runAfterDelay(long ticks, Runnable task) {
        throw new UnsupportedOperationException("stand-in: game test ticking");
    }

    public void succeed() {
        throw new UnsupportedOperationException("stand-in: game test runner");
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos pos, Property<T> property, T value) {
        throw new UnsupportedOperationException("stand-in: game test blocks");
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: game test blocks");
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        throw new UnsupportedOperationException("stand-in: game test entities");
    }
}
