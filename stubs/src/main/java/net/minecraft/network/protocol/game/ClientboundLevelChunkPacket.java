// Stand-in for Minecraft's chunk packets: a chunk coming into view with its blocks and block entities, or leaving it.
package net.minecraft.network.protocol.game;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundLevelChunkPacket(ChunkPos pos, Map<BlockPos, BlockState> blocks,
        Map<BlockPos, CompoundTag> blockEntities, boolean forget) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleLevelChunk(this);
    }
}
