// Stand-in for Minecraft's JukeboxBlockEntity: holds a jukebox's disc; a disc with a song starts its song player,
// taking it out stops it. Saves its disc and how far its song has played, and resumes the song when loaded.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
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
        // Song changes only reach setChanged, which does nothing here; Minecraft's jukebox also
        // updates its neighbours.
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

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!item.isEmpty()) tag.put("RecordItem", item.save(registries, new CompoundTag()));
        if (songPlayer.isPlaying()) tag.putLong("ticks_since_song_started", songPlayer.getTicksSinceSongStarted());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        item = ItemStack.parse(registries, tag.getCompound("RecordItem")).orElse(ItemStack.EMPTY);
        // The cast throws when the provider is not a RegistryAccess; Minecraft's fromStack takes
        // any HolderLookup.Provider.
        if (tag.contains("ticks_since_song_started")) JukeboxSong.fromStack((RegistryAccess) registries, item)
                .ifPresent(song -> songPlayer.setSongWithoutPlaying(song, tag.getLong("ticks_since_song_started")));
    }
}
