// Stand-in for Minecraft's ClientboundContainerSetContentPacket: every slot of the open menu, and the carried stack.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items, ItemStack carried) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleContainerContent(this);
    }
}
