/*
 * The radio block. Its state tracks a power flag and whether an antenna stands directly above. A
 * RadioBlockEntity backs it, holding an inventory, serving as the menu provider and ticking on the
 * server only. Placement and updateShape keep ANTENNA in step with the block above. A server-side
 * click opens the block entity's menu with the position. When the block is replaced by another
 * block, the inventory drops and the radio's dimension-qualified position is removed from the
 * server's BroadcastRegistry. AntennaBlock accepts this block as the base of a stack.
 */
package com.valnebex.engraver.block;

import com.valnebex.engraver.ModContent;
import com.valnebex.engraver.server.BroadcastRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The radio: ON while switched on, ANTENNA while an antenna stands directly above. */
public class RadioBlock extends Block implements EntityBlock {
    public static final BooleanProperty ON = BooleanProperty.create("on");
    public static final BooleanProperty ANTENNA = BooleanProperty.create("antenna");

    public RadioBlock(Properties properties) {
        super(properties);
        // A new radio is switched on.
        registerDefaultState(stateDefinition.any().setValue(ON, true).setValue(ANTENNA, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ON, ANTENNA);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        // ANTENNA starts true only if an antenna is already in place above the clicked position.
        return defaultBlockState().setValue(ANTENNA, above.is(ModContent.ANTENNA.get()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change from above can change ANTENNA. Side and bottom updates return the state
        // unchanged.
        return direction == Direction.UP ? state.setValue(ANTENNA, neighborState.is(ModContent.ANTENNA.get())) : state;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for any other block entity type, so serverTick runs
        // only for RADIO_BE on the server. The double cast adapts the RadioBlockEntity method
        // reference to the generic T that this method's signature requires.
        return level.isClientSide || type != ModContent.RADIO_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RadioBlockEntity>) RadioBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // This mirrors EngraverBlock: the radio's block entity is the menu provider, and pos
        // travels with the menu to the client.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            player.openMenu(radio, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Flipping ON or ANTENNA keeps the same block, so it keeps both the inventory and the
        // registry entry. Only replacement by another block clears them.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
                Containers.dropContents(level, pos, radio.inventory());
            }
            // The registry is looked up from the MinecraftServer, so this step needs a
            // ServerLevel.
            if (level instanceof ServerLevel server) {
                // GlobalPos pairs the dimension with the position. Radios at equal coordinates in
                // different dimensions are therefore separate entries, and only this one is
                // removed.
                BroadcastRegistry.get(server.getServer()).remove(GlobalPos.of(level.dimension(), pos));
            }
        }
        // The antennas above can no longer stand and break in turn through updateShape.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
