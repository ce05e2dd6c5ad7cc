// Stand-in for Minecraft's JukeboxBlockEntity: holds a jukebox's disc and its song player.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.state.BlockState;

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
        Optional<Holder<JukeboxSong>> song = JukeboxSong.fromStack(level.registryAccess(), item);
        if (song.isPresent()) songPlayer.play(level, song.get());
        else songPlayer.stop(level, getBlockState());
        setChanged();
    }
}
