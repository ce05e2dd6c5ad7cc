// Stand-in for Minecraft's ChunkSerializer: a level's game time, blocks and block entities to and from one NBT file.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ChunkSerializer {
    /**
     * Minecraft turns the tag of one chunk into a chunk; this stub reads a whole level from one
     * compressed file, and a missing file leaves the level unchanged.
     */
    public static void read(Level level, Path file) {
        if (!Files.exists(file)) return;
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            level.setGameTime(root.getLong("game_time"));
            for (Tag t : root.getList("blocks", Tag.TAG_COMPOUND)) {
                CompoundTag block = (CompoundTag) t;
                level.loadBlock(BlockPos.of(block.getLong("pos")), NbtUtils.readBlockState(block.getCompound("state")),
                        block.contains("block_entity") ? block.getCompound("block_entity") : null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(Level level, Path file) {
        ListTag blocks = new ListTag();
        level.getBlocks().forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putLong("pos", pos.asLong());
            block.put("state", NbtUtils.writeBlockState(state));
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) block.put("block_entity", be.saveWithId(level.registryAccess()));
            blocks.add(block);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", blocks);
        root.putLong("game_time", level.getGameTime());
        try {
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
