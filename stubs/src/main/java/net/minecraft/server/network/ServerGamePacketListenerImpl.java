// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server side. Packets go to
// the client attached to it; a player with no client attached (a test's mock player) has them dropped.
package net.minecraft.server.network;

import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    @Nullable
    private Consumer<Packet<?>> client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void attach(@Nullable Consumer<Packet<?>> client) {
        this.client = client;
    }

    public void send(Packet<?> packet) {
        if (client != null) client.accept(packet);
    }
}
