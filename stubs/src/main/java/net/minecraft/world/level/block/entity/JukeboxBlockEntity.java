// Stand-in for Minecraft's JukeboxBlockEntity: holds a jukebox's disc; a disc with a song starts its song player,
// taking it out stops it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final JukeboxSongPlayer songPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
        songPlayer = new JukeboxSongPlayer(this::setChanged, pos);
    }

    public JukeboxSongPlayer getSongPlayer() {
        return songPlayer;
    }

    public ItemStack getTheItem() {
        return item;
    }

    public void setTheItem(ItemStack item) {
        this.item = item;
        if (level == null) return;
        level.setBlock(worldPosition, getBlockState().setValue(BlockStateProperties.HAS_RECORD, !item.isEmpty()), 3);
        JukeboxSong.fromStack(level.registryAccess(), item).ifPresentOrElse(song -> songPlayer.play(level, song),
                () -> songPlayer.stop(level, getBlockState()));
    }
}
