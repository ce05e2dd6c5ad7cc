// Stand-in for NeoForge's PacketDistributor: sends payloads between client and server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        throw new UnsupportedOperationException("stand-in: network to the server");
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        throw new UnsupportedOperationException("stand-in: network to a player");
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        throw new UnsupportedOperationException("stand-in: network to every player");
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        throw new UnsupportedOperationException("stand-in: network to players tracking a chunk");
    }
}
