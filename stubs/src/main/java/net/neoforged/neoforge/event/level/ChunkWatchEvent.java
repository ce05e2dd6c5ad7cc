// Stand-in for NeoForge's ChunkWatchEvent: a chunk sent to a player who now tracks it.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final LevelChunk chunk;

    protected ChunkWatchEvent(ServerPlayer player, LevelChunk chunk) {
        this.player = player;
        this.chunk = chunk;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public static class Sent extends ChunkWatchEvent {
        public Sent(ServerPlayer player, LevelChunk chunk) {
            super(player, chunk);
        }
    }
}
