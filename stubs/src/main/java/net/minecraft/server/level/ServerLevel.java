// Stand-in for Minecraft's ServerLevel: the server's level; tells the players that track a chunk what changes in
// it, and keeps its saved data. Its blocks are read from and written to the world folder.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"));
        this.blocksFile = worldDir.resolve("blocks.dat");
        ChunkSerializer.read(this, blocksFile);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void tick() {
        super.tick();
        if (gameTime % 20 == 0) {
            for (ServerPlayer p : players()) p.connection.send(new ClientboundSetTimePacket(gameTime));
        }
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void save() {
        ChunkSerializer.write(this, blocksFile);
        dataStorage.save();
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /**
     * Sends nothing to clients; only drops the entity from the level's list.
     */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Builds a new LevelChunk on every call. Minecraft's returns the loaded chunk instance.
     */
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    /** The chunk's blocks and its block entities' update tags, for a player it comes into view for. */
    public ClientboundLevelChunkPacket chunkPacket(ChunkPos chunk) {
        java.util.Map<BlockPos, BlockState> inChunk = new java.util.HashMap<>();
        blocks.forEach((pos, state) -> {
            if (new ChunkPos(pos).equals(chunk)) inChunk.put(pos, state);
        });
        java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag> tags = new java.util.HashMap<>();
        for (BlockEntity be : blockEntitiesIn(chunk)) tags.put(be.getBlockPos(), be.getUpdateTag(registryAccess()));
        return new ClientboundLevelChunkPacket(chunk, inChunk, tags, false);
    }

    private void broadcast(@Nullable Player except, BlockPos pos, Packet<?> packet) {
        ChunkPos chunk = new ChunkPos(pos);
        for (ServerPlayer p : players()) if (p != except && p.tracks(chunk)) p.connection.send(packet);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        broadcast(null, pos, new ClientboundBlockUpdatePacket(pos, newState));
        BlockEntity be = getBlockEntity(pos);
        Packet<?> data = be == null ? null : be.getUpdatePacket();
        if (data != null) broadcast(null, pos, data);
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        broadcast(player, pos, new ClientboundSoundPacket(sound, source, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, volume, pitch));
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        broadcast(player, pos, new ClientboundLevelEventPacket(type, pos, data));
    }
}
