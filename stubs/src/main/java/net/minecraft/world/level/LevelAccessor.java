// Stand-in for Minecraft's LevelAccessor: read and write access to a world.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RegistryAccess registryAccess();

    void levelEvent(@Nullable Player player, int type, BlockPos pos, int data);
}
