/*
 * An antenna block that must stand on a radio or on another antenna. It keeps its TIP property in
 * step with the block directly above. Placement reads TIP from the block above, and updateShape
 * refreshes it whenever the upper neighbour changes. updateShape also turns the antenna into air
 * when the block below can no longer hold it. countAbove walks a stack upward from a position, so
 * callers can measure how tall the stack is.
 */
package com.valnebex.engraver.block;

import com.valnebex.engraver.ModContent;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** An antenna: stands on a radio or another antenna; TIP while nothing is stacked on it. */
public class AntennaBlock extends Block {
    public static final BooleanProperty TIP = BooleanProperty.create("tip");

    public AntennaBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TIP, true));
    }

    /** The antennas stacked directly above {@code pos}, at most {@code max}. */
    public static int countAbove(Level level, BlockPos pos, int max) {
        int count = 0;
        // The block at pos is not counted; the walk starts at pos.above(1). It stops at the first
        // block that is not an antenna, or when it reaches max. For example, with three antennas
        // stacked above pos and max 2, the result is 2.
        while (count < max && level.getBlockState(pos.above(count + 1)).is(ModContent.ANTENNA.get())) {
            count++;
        }
        return count;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        // TIP is true unless an antenna already sits on the clicked position's upper side.
        return defaultBlockState().setValue(TIP, !above.is(this));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return below.is(this) || below.is(ModContent.RADIO.get());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below can take away support. Returning air removes this antenna, which in
        // turn updates the antenna above it. That antenna then fails canSurvive too, so a stack
        // falls from the bottom up.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // A change from above re-derives TIP. Changes from the sides keep the state unchanged.
        return direction == Direction.UP ? state.setValue(TIP, !neighborState.is(this)) : state;
    }
}
