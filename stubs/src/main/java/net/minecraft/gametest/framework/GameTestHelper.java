// Stand-in for Minecraft's GameTestHelper: test-relative world access and checks for a game test.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

public class GameTestHelper {
    final String name;
    final ServerLevel level;
    final BlockPos origin;
    final long start;
    final List<Runnable> tasks = new ArrayList<>();
    final List<Long> due = new ArrayList<>();
    boolean passed;
    String failure;

    GameTestHelper(String name, ServerLevel level, BlockPos origin) {
        this.name = name;
        this.level = level;
        this.origin = origin;
        this.start = level.getGameTime();
    }

    boolean done() {
        return passed || failure != null;
    }

    void runDue() {
        long now = level.getGameTime() - start;
        for (int i = 0; i < tasks.size() && !done(); i++) {
            if (due.get(i) > now) continue;
            due.remove(i);
            tasks.remove(i--).run();
        }
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos pos) {
        // Only the origin offset is applied. Minecraft also turns the position by the test's
        // structure rotation.
        return origin.offset(pos.getX(), pos.getY(), pos.getZ());
    }

    public void setBlock(BlockPos pos, Block block) {
        level.setBlock(absolutePos(pos), block.defaultBlockState(), 3);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        return (T) level.getBlockEntity(absolutePos(pos));
    }

    public void runAfterDelay(long ticks, Runnable task) {
        // The delay is counted from the test's start, because runDue compares it against ticks
        // since start. Minecraft counts it from the current tick.
        due.add(ticks);
        tasks.add(task);
    }

    public void succeed() {
        passed = true;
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
        T actual = level.getBlockState(absolutePos(pos)).getValue(property);
        assertTrue(value.equals(actual), property.getName() + " at " + pos + " should be " + value + ", was " + actual);
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        assertFalse(level.getBlockState(absolutePos(pos)).is(block), "unexpected " + block + " at " + pos);
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(absolutePos(pos)).inflate(range)).stream()
                .anyMatch(e -> e.getItem().is(item)), "expected " + item + " item entity near " + pos);
    }
}
