// Stand-in for Minecraft's ServerboundContainerClosePacket: the player closed the open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener handler) {
        handler.handleContainerClose(this);
    }
}
