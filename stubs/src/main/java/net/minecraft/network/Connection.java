// Stand-in for Minecraft's Connection: the in-process wire between the client and its integrated server. A packet
// is encoded to bytes on the sending side, then decoded and handled on the receiving side's main thread.
package net.minecraft.network;

import java.util.concurrent.Executor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.GameProtocols;

public final class Connection {
    private Connection() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends PacketListener> void deliver(Packet<?> packet, Executor receiver, T listener) {
        byte[] bytes = GameProtocols.encode(packet);
        receiver.execute(() -> ((Packet<T>) GameProtocols.decode(bytes)).handle(listener));
    }
}
