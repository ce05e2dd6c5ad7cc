// Stand-in for Minecraft's ServerboundContainerClickPacket: the player clicked a slot of the open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.world.inventory.ClickType;
import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClickPacket(int containerId, int slot, int button, ClickType clickType) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener handler) {
        handler.handleContainerClick(this);
    }
}
