// Stand-in for Minecraft's ServerPlayerGameMode: a player using the item in hand on a block.
package net.minecraft.server.level;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    /** The block's use with the item, then its use without one, then the item's own use (a block item places its block). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : state.useItemOn(stack, level, player, hit);
        if (result == InteractionResult.PASS) result = state.useWithoutItem(level, player, hit);
        if (result != InteractionResult.PASS || !(stack.getItem() instanceof BlockItem item)) return result;
        BlockPlaceContext context = new BlockPlaceContext(level, player, stack, hit);
        BlockState placed = item.getBlock().getStateForPlacement(context);
        if (placed == null || !placed.canSurvive(level, context.getClickedPos())) return InteractionResult.FAIL;
        level.setBlock(context.getClickedPos(), placed, 3);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
