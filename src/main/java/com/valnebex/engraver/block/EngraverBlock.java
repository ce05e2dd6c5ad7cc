/*
 * The engraver block. Its block entity, EngraverBlockEntity, holds the disc inventory and serves
 * as the menu provider. Placement turns the block's FACING toward the player who placed it. A
 * click on the server opens the block entity's menu and sends the block position along with it.
 * When the block is replaced by a different block, the inventory is dropped into the world.
 */
package com.valnebex.engraver.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The engraver: faces the player who placed it and holds one disc to engrave. */
public class EngraverBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public EngraverBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the direction the placer is looking, and the opposite turns
        // the front toward them. A player looking north gets a block facing south, which
        // EngraverBlockTest checks.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EngraverBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The menu opens only on the server, and only when the block entity at pos really is an
        // EngraverBlockEntity.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EngraverBlockEntity engraver) {
            // The pos goes with the menu so the client's EngraverMenu.fromNetwork finds the block.
            player.openMenu(engraver, pos);
        }
        // This returns SUCCESS on the client and CONSUME on the server, so the click counts as
        // handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The disc drops only when the block is replaced by another block. A state change of this
        // same block, such as a new FACING, keeps the contents.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EngraverBlockEntity engraver) {
            Containers.dropContents(level, pos, engraver.inventory());
        }
        // super runs after the drop, while the block entity can still be read at pos.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
